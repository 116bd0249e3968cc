/*
 * Hosts one search box above a frame layout and switches among six lazily created search
 * fragments: three house kinds, renter and owner contracts, and customers. onCreate registers with
 * EventBus, binds the views, picks the first fragment from the "searchType" intent extra, and then
 * sets up the search box so typed text reaches the fragment that is showing. A FragmentSearchEvent
 * carrying the popup-search message clears the query and switches the fragment by position.
 * tempFragment is the shared state: hideOrShowFragment sets it, and searchList compares against it
 * by identity to decide which fragment gets the query.
 */
package com.brarato.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brarato.R;
import com.brarato.base.net.callback.CommonSubscribe;
import com.brarato.base.ui.BaseActivity;
import com.brarato.base.utils.KeyBoardUtils;
import com.brarato.base.utils.ext.CursorExtKt;
import com.brarato.base.utils.ext.DimensionExtKt;
import com.brarato.base.widget.popupwindow.BasePop;
import com.brarato.base.widget.popupwindow.PopupWindowManager;
import com.brarato.enumpackage.ContractBizTypeEnum;
import com.brarato.enumpackage.EventBusEnum;
import com.brarato.enumpackage.SearchTypeEnum;
import com.brarato.modules.contract.ui.fragment.search.ContractSearchFragment;
import com.brarato.modules.customer.ui.fragment.CustomerSearchFragment;
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum;
import com.brarato.service.entity.FragmentSearchEvent;
import com.brarato.ui.fragment.search.HouseSearchFragment;
import com.brarato.ui.popupwindow.PopSearchType;
import com.brarato.utils.RxSearch;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int buildView() {
        return R.layout.activity_search_layout;
    }

    LinearLayout llSearch;
    LinearLayout llType;
    TextView tvTypeName;
    TextView tvCancel;
    ImageView imgIcon;
    SearchView searchView;
    FrameLayout frameLayout;

    /**
     * Inner text field of the SearchView, read through reflection in initSearchView; it stays null
     * if that reflection fails.
     */
    private SearchView.SearchAutoComplete mSearchTextView;


    private HouseSearchFragment houseRoomSearchFragment;//合租(房间)
    private HouseSearchFragment houseSearchFragment;//整租
    private HouseSearchFragment houseBuildingSearchFragment;//独栋
    private ContractSearchFragment contractRentAllSearchFragment;//租客
    private ContractSearchFragment contractOwnerAllSearchFragment;//业主
    private CustomerSearchFragment customerFragment;//客源

    /**
     * Fragment currently visible in frameLayout; null until the first switch, so queries typed
     * before then go nowhere.
     */
    private Fragment tempFragment;

    /**
     * Kept so onDestroy can dismiss a popup that is still open.
     */
    private PopupWindow popupWindowSearchType;
    private BasePop popSearchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus drops its reference to this
        // activity when it is destroyed.
        EventBus.getDefault().register(this);
        initView();
        // Must run after initView because the switch below writes to tvTypeName.
        initBundle();
        initSearchView();
    }

    private void initView() {
        llSearch = findViewById(R.id.ll_search);
        llType = findViewById(R.id.ll_type);
        tvTypeName = findViewById(R.id.tv_type);
        tvCancel = findViewById(com.brarato.yiguanjia.R.id.tv_cancel);
        imgIcon = findViewById(R.id.img_icon);
        searchView = findViewById(com.brarato.yiguanjia.R.id.searchView);
        frameLayout = findViewById(R.id.frameLayout);

        llType.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initBundle() {
        Bundle bundle = this.getIntent().getExtras();
        // With no extras at all, no fragment is shown until the user picks a type from the popup.
        if (bundle != null) {
            SearchTypeEnum type = (SearchTypeEnum) bundle.getSerializable("searchType");
            // getSerializable returns null when the key is absent, so a missing type falls back to
            // renter contracts; a value matching none of the cases below leaves no fragment shown.
            if (type == null) {
                type = SearchTypeEnum.CONTRACT_RENTER;
            }

            switch (type) {
                case RESOURCE_HOUSE://整租
                    currentIsHouse();
                    break;
                case RESOURCE_ROOM://合租
                    currentIsRoom();
                    break;
                case RESOURCE_BUILDING://独栋
                    currentIsBuilding();
                    break;
                case CONTRACT_RENTER://租客
                    currentIsContractRent();
                    break;
                case CONTRACT_HOUSE_OWNER://业主
                    currentIsContractOwner();
                    break;
            }
        }
    }

    private void initSearchView() {
        // Reads two private SearchView fields by name; if either is absent, any exception is
        // caught and printed, the search plate keeps its default background, and setup continues
        // below.
        try {
            Class<?> argClass = searchView.getClass();
            //指定某个私有属性,mSearchPlate是搜索框父布局的名字
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            Field mSearchSrcTextView = argClass.getDeclaredField("mSearchSrcTextView");
            //打开私有访问
            ownField.setAccessible(true);
            mSearchSrcTextView.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            //设置背景
            mView.setBackgroundResource(R.drawable.bg_activitycolor_fillet_half);
            mSearchTextView = (SearchView.SearchAutoComplete) mSearchSrcTextView.get(searchView);
            CursorExtKt.setCursorThemeColor(mSearchTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setIconifiedByDefault(true);
        // Expands the view at once so the text field is visible without first tapping the search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setQueryHint("搜索");//设置默认提示语句
        // debounce restarts a 300 ms timer on each text change, so typing "a", "ab", "abc" quickly
        // delivers only "abc" to searchList, on the main thread; switchMap(Observable::just)
        // passes each value through unchanged.
        RxSearch.INSTANCE.fromSearchView(searchView)
                .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .switchMap(Observable::just)
                .subscribe(CommonSubscribe.newInstanceWithOutProgress(this::searchList));
    }

    private void searchList(String text) {

        // Before any fragment exists, tempFragment and every field are null and compare equal, so
        // the null check on each branch is what prevents a call on a null reference.
        if (customerFragment != null && tempFragment == customerFragment) {
            customerFragment.getSearchList(text);
        } else if (contractRentAllSearchFragment != null && tempFragment == contractRentAllSearchFragment) {
            contractRentAllSearchFragment.getSearchList(text);
        } else if (contractOwnerAllSearchFragment != null && tempFragment == contractOwnerAllSearchFragment) {
            contractOwnerAllSearchFragment.getSearchList(text);
        } else if (houseSearchFragment != null && tempFragment == houseSearchFragment) {
            houseSearchFragment.getSearchList(text);
        } else if (houseRoomSearchFragment != null && tempFragment == houseRoomSearchFragment) {
            houseRoomSearchFragment.getSearchList(text);
        } else if (houseBuildingSearchFragment != null && tempFragment == houseBuildingSearchFragment) {
            houseBuildingSearchFragment.getSearchList(text);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_type) {
            showPopWindowType();
        } else if (id == com.brarato.yiguanjia.R.id.tv_cancel) {
            onBackPressed();
        }
    }


    private void showPopWindowType() {
        // Hides the keyboard before the popup opens so the popup is not drawn under it.
        KeyBoardUtils.INSTANCE.closeKeyboard(this, llSearch);
        if (popSearchType != null) {
            popSearchType = null;
        }
        // A new popup is built each time; the old reference is simply dropped.
        popSearchType = new PopSearchType();
        // Restores the down arrow on dismiss, undoing the up arrow set after the popup opens.
        popSearchType.setOnDismissListener(() -> imgIcon.setImageResource(R.drawable.arrow_down_black));
        // The returned window is kept only so onDestroy can dismiss it.
        popupWindowSearchType = PopupWindowManager.getInstance().showPop(popSearchType, DimensionExtKt.getDp(120), ViewGroup.LayoutParams.WRAP_CONTENT, llSearch, Gravity.TOP, DimensionExtKt.getDp(12), 0);
        imgIcon.setImageResource(R.drawable.arrow_up_black);
        // Takes focus off the search field so the keyboard does not come back while the popup is
        // open.
        searchView.clearFocus();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FragmentSearchEvent msg) {
        // Other messages on the same event type are ignored here.
        if (msg.getMessage() == EventBusEnum.EVENTBUS_POPUPWINDOW_SEARCH) {
            popupWindowItemClick(msg.getPosition());
        }
    }

    private void popupWindowItemClick(int item) {
        // Clears the text without submitting, so the previous type's query is not carried over
        // into the newly selected list.
        searchView.setQuery("", false);
        // Popup positions run room, house, building, renter, owner, customer; any position outside
        // 0 to 5 changes nothing.
        switch (item) {
            case 0://合租
                currentIsRoom();
                break;
            case 1://整租
                currentIsHouse();
                break;
            case 2://独栋
                currentIsBuilding();
                break;
            case 3://合同租客
                currentIsContractRent();
                break;
            case 4://合同业主
                currentIsContractOwner();
                break;
            case 5://客源
                currentIsCustomer();
                break;
        }
    }

    /**
     * Each currentIs method updates the type label first, then shows the matching fragment.
     */
    private void currentIsRoom() {
        tvTypeName.setText("合租");
        showFragmentHouseRoom();
    }

    private void currentIsHouse() {
        tvTypeName.setText("整租");
        showFragmentHouse();
    }

    private void currentIsBuilding() {
        tvTypeName.setText("独栋");
        showFragmentHouseBuilding();
    }

    private void currentIsContractRent() {
        tvTypeName.setText("租客");
        showFragmentContractRent();
    }

    private void currentIsContractOwner() {
        tvTypeName.setText("业主");
        showFragmentContractOwner();
    }

    private void currentIsCustomer() {
        tvTypeName.setText("客源");
        showFragmentCustomer();
    }


    private void showFragmentHouseRoom() {
        // Created on first selection and reused afterwards, so switching back returns to the same
        // fragment instance.
        if (houseRoomSearchFragment == null) {
            houseRoomSearchFragment = HouseSearchFragment.Companion.newInstance(HouseBizTypeEnum.ROOM);
        }
        hideOrShowFragment(houseRoomSearchFragment);
    }

    private void showFragmentHouse() {
        if (houseSearchFragment == null) {
            houseSearchFragment = HouseSearchFragment.Companion.newInstance(HouseBizTypeEnum.HOUSE);
        }
        hideOrShowFragment(houseSearchFragment);
    }

    private void showFragmentHouseBuilding() {
        if (houseBuildingSearchFragment == null) {
            houseBuildingSearchFragment = HouseSearchFragment.Companion.newInstance(HouseBizTypeEnum.BUILDING);
        }
        hideOrShowFragment(houseBuildingSearchFragment);
    }

    private void showFragmentContractRent() {
        if (contractRentAllSearchFragment == null) {
            contractRentAllSearchFragment = ContractSearchFragment.Companion.newInstance(ContractBizTypeEnum.RENTER);
        }
        hideOrShowFragment(contractRentAllSearchFragment);
    }

    private void showFragmentContractOwner() {
        if (contractOwnerAllSearchFragment == null) {
            contractOwnerAllSearchFragment = ContractSearchFragment.Companion.newInstance(ContractBizTypeEnum.OWNER);
        }
        hideOrShowFragment(contractOwnerAllSearchFragment);
    }

    private void showFragmentCustomer() {
        if (customerFragment == null) {
            customerFragment = new CustomerSearchFragment();
        }
        hideOrShowFragment(customerFragment);
    }

    private void hideOrShowFragment(Fragment fragment) {
        // Reselecting the visible type does nothing, so the same fragment is never both hidden and
        // shown in one transaction.
        if (fragment == tempFragment) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added into frameLayout only the first time; later selections just show it.
        // The previous fragment is hidden, not removed, so its view stays alive.
        if (!fragment.isAdded()) {
            if (tempFragment != null) {
                transaction.hide(tempFragment);
            }
            // commitAllowingStateLoss lets the switch happen even after state has been saved, at
            // the cost that this change may not be restored if the activity is recreated.
            transaction.add(R.id.frameLayout, fragment).commitAllowingStateLoss();
        } else {
            if (tempFragment != null) {
                transaction.hide(tempFragment);
            }
            transaction.show(fragment).commitAllowingStateLoss();
        }
        // Updated after the commit is scheduled, so the next debounced query in searchList goes to
        // this fragment.
        tempFragment = fragment;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses an open popup so its window does not outlive the activity.
        if (popupWindowSearchType != null) {
            popupWindowSearchType.dismiss();
            popupWindowSearchType = null;
        }
    }
}

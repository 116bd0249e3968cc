/*
 * Multi-level department picker shown inside a filter. The department tree lives in mData, and
 * each DepartmentBean carries a selected flag. The ViewPager holds one ListView page per level
 * along the selected path. Clicking an item clears its level, marks the item, drops deeper pages
 * and appends a page for its children. Three tabs label the last three pages. The confirm button
 * turns the deepest selected department into the filter value. refresh and onOpen rebuild the
 * pages from the stored value. build must run before setDefaultValue or refresh, because it
 * creates the adapter and fills mData; setData only takes effect if called before build.
 */
package com.brarato.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brarato.R;
import com.brarato.base.cache.ThemeCache;
import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.LogUtil;
import com.brarato.base.utils.ext.DimensionExtKt;
import com.brarato.common.UserManager;
import com.brarato.filter.elements.FilterView;
import com.brarato.service.entity.response.DepartLevel;
import com.brarato.ui.adapter.ViewPageAdapter;
import com.brarato.ui.widget.filterBranch.AlphaPageTransformer;
import com.brarato.ui.widget.filterBranch.BranchHelper;
import com.brarato.ui.widget.filterBranch.DepartArrayAdapter;
import com.brarato.ui.widget.filterBranch.DepartmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：实现多级筛选的组件
 */
public class BranchFilterView extends FilterView<DepartmentBean> {

    private ViewPager viewPager;

    private ViewPageAdapter adapter;

    private TextView txtTab1, txtTab2, txtTab3;
    //筛选数据集合
    private List<DepartmentBean> mData = new ArrayList<>();

    /**
     * Raw level data. BranchHelper.dealWithDepart turns it into the mData tree.
     */
    private List<List<DepartLevel>> data;

    private Context context;

    private BranchFilterView(Context context, int viewId) {
        super(context, R.layout.filter_branch_layout, viewId);
        this.context = context;
    }

    public static BranchFilterView createInstance(Context context, int viewId) {
        return new BranchFilterView(context, viewId);
    }


    public BranchFilterView setSureCallBack(OnSureCallBack onSureCallBack) {
        this.onSureCallBack = onSureCallBack;
        return this;
    }

    private OnSureCallBack onSureCallBack;

    //获取组织结构层级
    private void getDepartmentLevel() {
        // Falls back to UserManager's levels only when setData was not called first.
        if (data == null) {
            data = UserManager.INSTANCE.getDepartLevel();
        }
        mData.addAll(BranchHelper.dealWithDepart(data));
        createFilter();
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public BranchFilterView build() {
        viewPager = findViewById(com.brarato.yiguanjia.R.id.viewPager);
        viewPager.setPageTransformer(true, new AlphaPageTransformer(0.6f));
        BottomButton bottomButton = findViewById(R.id.bottom_button);
        txtTab1 = findViewById(R.id.txt_tab_1);
        txtTab2 = findViewById(R.id.txt_tab_2);
        txtTab3 = findViewById(R.id.txt_tab_3);
        // With more than three pages the first tab shows a back label (see positionToLayer), and
        // clicking it drops the last page.
        txtTab1.setOnClickListener(view -> {
            if (adapter.getCount() > 3) {
                removeView(adapter.getCount() - 1);
            }
        });
        txtTab2.setOnClickListener(view -> LogUtil.e("wsl", "click tab2"));
        txtTab3.setOnClickListener(view -> LogUtil.e("wsl", "click tab3"));


        adapter = new ViewPageAdapter();
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby levels are not
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("hh", "onPageSelected: " + position);
                // Removes from the end backwards so removeView's shifting skips no page.
                for (int i = adapter.getCount() - 1; i >= position + 3; i--
                ) {
                    removeView(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((RelativeLayout) findViewById(R.id.ll_container)).setOnTouchListener((v, event) -> viewPager.dispatchTouchEvent(event));

        // The main button confirms the selection and the lesser button resets it.
        bottomButton.getMainButton().setOnClickListener(view -> beSure());
        bottomButton.getLessButton().setOnClickListener(view -> reset());
        getDepartmentLevel();
        return this;
    }

    public BranchFilterView setData(List<List<DepartLevel>> data) {
        this.data = data;
        return this;
    }

    /**
     * Publishes this view on the value stream, tells the helper whether the value is null, then
     * notifies the result listener.
     */
    private void setDepartValue() {
        //回调当前 FilterView 筛选项的数据
        getValueChange().onNext(this);
        if (getHelper() != null) {
            getHelper().hide(getValue() == null);
        }
        if (listener != null) listener.onResult(getValue());
    }

    //给筛选项设置默认值
    public void setDefaultValue(int departId) {
        setValue(filterDefaultValue(departId, mData));
        refresh();
    }

    /**
     * Depth-first search comparing each originId with departId as a string. A bean is checked
     * before its children, and a bean with a null originId is skipped along with its whole
     * subtree. Returns null when nothing matches.
     */
    public DepartmentBean filterDefaultValue(int departId, List<DepartmentBean> departments) {
        if (departments == null) return null;
        for (DepartmentBean department : departments) {
            if (department.getOriginId() != null) {
                if (department.getOriginId().equals(String.valueOf(departId))) {
                    return department;
                } else {
                    DepartmentBean result = filterDefaultValue(departId, department.getChilds());
                    if (result != null) return result;
                }
            }
        }
        return null;
    }

    //点击确定 进行筛选
    private void beSure() {
        //记录选择的条件
        setValue(findSelectedDepart(mData));
        // Only one path runs: with a sure callback set, the value stream and result listener are
        // not notified here.
        if (onSureCallBack != null) {
            onSureCallBack.onSure(getValue());
        } else {
            setDepartValue();
        }
    }

    //点击重置回到初始状态
    private void reset() {
        // Clearing every flag before createFilter makes the rebuilt pages fall back to the first
        // item on each level.
        setAllUnselected(mData);
        adapter.removeAllView(viewPager);
        createFilter();
        adapter.notifyDataSetChanged();
    }


    //递归查看筛选的最后一级
    private DepartmentBean findSelectedDepart(List<DepartmentBean> list) {
        DepartmentBean department = null;
        for (int i = 0; i < list.size(); i++) {
            DepartmentBean bean = list.get(i);
            if (!bean.isSelected()) continue;

            if (bean.getChilds() != null && !bean.getChilds().get(0).isSelected()) {
                department = findSelectedDepart(bean.getChilds());
            } else if (EmptyUtils.isNotEmpty(bean.getId())) {
                department = bean;
            }
        }
        return department;
    }

    //根据数据的层级结构创建筛选条件PageView
    @SuppressWarnings("unchecked")
    private void createFilter() {
        //first create Listview with mData
        ListView view = createListView(mData);

        //add the PageView to ViewPager
        addView(view);

        //create the following Filter according to the mData(the Root Data)
        createNextFilter(mData);
    }

    //递归创建筛选条件PageView
    private void createNextFilter(List<DepartmentBean> datas) {

        // For each selected bean with children, adds a page for its children, then recurses.
        // Because createListView marks the first item when none is selected, this follows first
        // items down to a leaf on an unselected tree.
        for (int i = 0; i < datas.size(); i++) {
            if (!datas.get(i).isSelected() ||
                    datas.get(i).getChilds() == null || datas.get(i).getChilds().size() <= 0) continue;

            ListView appendView = createListView(datas.get(i).getChilds());

            addView(appendView);

            createNextFilter(datas.get(i).getChilds());
        }
    }

    //创建ListView
    private ListView createListView(List<DepartmentBean> datas) {
        ListView listView = new ListView(getContext());
        //对于每一层级的数组 若无选中的条件 则默认选中第一条
        boolean hasSelected = false;

        // This pre-selection runs before createNextFilter checks the flags, so it decides which
        // child pages get built.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected()) {
                hasSelected = true;
            }
        }
        // Selects the first item when none is selected and datas is not empty.
        if (!hasSelected && !datas.isEmpty()) {
            datas.get(0).setSelected(true);
        }
        DepartArrayAdapter adapter = new DepartArrayAdapter(getContext(),
                R.layout.item_layout, datas
        );
        listView.setDividerHeight(0);//设置没有分割线
        listView.setAdapter(adapter);
        //ListView点击后的行为
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DepartmentBean bean = datas.get(position);
            //获取当前ListView的位置
            int pagePosition = this.adapter.getItemPosition(listView);

            //如果点击的当前条目已经处于选中状态并且不是最后一页
            //直接废止该次操作
            if (bean.isSelected() && pagePosition != this.adapter.getCount() - 1) {
                return;
            }
            //设置数组中的所有条目至未选中
            setAllUnselected(datas);
            //设置当前条目被选中
            bean.setSelected(true);
            //告诉当前的adapter数据已经更新
            adapter.notifyDataSetChanged();

            //删除该条目之后的所有pageView
            removeChildren(pagePosition);
            // Only one level is appended per click: the new page pre-selects its first child, but
            // no further pages are built below it.
            if (bean.getChilds() != null && bean.getChilds().size() > 0) {
                ListView appendView = createListView(bean.getChilds());
                addView(appendView);
            }
        });

        return listView;
    }


    //清除某个位置之后的所有pageView
    private void removeChildren(int position) {
        // With one page or none there is nothing after it. Otherwise pages are removed from the
        // end down to position + 1.
        if (adapter.getCount() <= 1) return;
        for (int j = adapter.getCount() - 1; j > position; j--) {
            removeView(j);
        }
    }

    private void removeAll() {
        removeChildren(adapter.getCount());
        removeView(0);
    }

    //将数组中的条目全部设置为未选中
    private void setAllUnselected(List<DepartmentBean> datas) {
        for (int i = 0; i < datas.size(); i++) {
            DepartmentBean bean = datas.get(i);
            bean.setSelected(false);
            if (bean.getChilds() != null && bean.getChilds().size() > 0) {
                setAllUnselected(bean.getChilds());
            }
        }
    }

    @Override
    public void addView(View view) {
        // Page tint grows with depth: alpha is position × 25, so page 2 gets alpha 50, and page 0
        // stays white.
        int position = adapter.addView(view);
        view.setBackgroundColor(position > 0 ? Color.argb(position * 25, 185, 193, 207) : Color.WHITE);
        viewPager.setCurrentItem(position, true);
        refreshTab(position);
    }

    private void refreshTab1() {
        int select = viewPager.getCurrentItem();
        String[] tabs = {"层级选择", "二级", "三级", "四级", "五级", "六级", "七级", "八级", "九级"};
        LogUtil.e("select: ", select + "");
        int count = adapter.getCount();
        if (select == 0) {
            txtTab1.setText("层级选则");
            txtTab2.setText(count >= 2 ? "二级" : "");
            txtTab3.setText(count >= 3 ? "三级" : "");
        } else {
            txtTab1.setText("返回");
            txtTab2.setText(tabs[select + 1]);
            txtTab3.setText(tabs[select + 2]);
        }
    }

    /**
     * position is only logged; the labels and tints depend on the page count alone.
     */
    private void refreshTab(int position) {


        LogUtil.e("wsl", "pageIndex: " + position);
        int count = adapter.getCount();
        txtTab1.setText(positionToLayer(0, count));
        txtTab2.setText(positionToLayer(1, count));
        txtTab3.setText(positionToLayer(2, count));
        // Up to three pages, each tab matches its page's tint. From four pages on, the tabs take
        // the tints of the last three pages, e.g. count 5 gives alphas 50, 75 and 100.
        if (count < 4) {
            txtTab1.setBackgroundColor(Color.WHITE);
            txtTab2.setBackgroundColor(count >= 2 ? Color.argb(1 * 25, 185, 193, 207) : Color.WHITE);
            txtTab3.setBackgroundColor(count >= 3 ? Color.argb(2 * 25, 185, 193, 207) : Color.WHITE);
        } else {
            txtTab1.setBackgroundColor(Color.argb((count - 3) * 25, 185, 193, 207));
            txtTab2.setBackgroundColor(Color.argb((count - 2) * 25, 185, 193, 207));
            txtTab3.setBackgroundColor(Color.argb((count - 1) * 25, 185, 193, 207));
        }
        // The back icon (12dp square, tinted with the theme's primary color) appears only when the
        // first tab acts as a back control.
        if (count > 3) {
            Drawable d = getResources().getDrawable(R.drawable.ic_screen_back);
            d.setTint(ThemeCache.INSTANCE.getPrimary());
            d.setBounds(0, 0, DimensionExtKt.getDp(12), DimensionExtKt.getDp(12));
            txtTab1.setCompoundDrawables(d, null, null, null);
            txtTab1.setTextColor(ThemeCache.INSTANCE.getPrimary());
        } else {
            txtTab1.setCompoundDrawables(null, null, null, null);
            txtTab1.setTextColor(ContextCompat.getColor(context, R.color.fontLight));
        }

    }

    /**
     * For three or fewer pages, the tab at position shows tabs[position] if that page exists, else
     * "". For more, tab 0 is a back label and tabs 1 and 2 show tabs[count - 2] and tabs[count -
     * 1]. E.g. count 5 shows the labels at indexes 3 and 4. tabs holds nine labels, so this covers
     * counts up to nine.
     */
    private String positionToLayer(int position, int count) {
        String[] tabs = {"层级选择", "二级", "三级", "四级", "五级", "六级", "七级", "八级", "九级"};
        if (count <= 3) {
            int end = count - position - 1;
            return end < 0 ? "" : tabs[position];
        } else {
            if (position == 0) return "返回";
            return tabs[count - (4 - (position + 1))];
        }
    }

    @Override
    public void removeView(View view) {
        // If the removed page was the last one, the returned index equals the new count, so the
        // pager steps back one page. Unlike removeView(int), the tabs are not refreshed here.
        int index = adapter.removeView(viewPager, view);
        int next = index == adapter.getCount() ? index - 1 : index;
        viewPager.setCurrentItem(next);
    }


    //移除某个位置的View
    public void removeView(int position) {
        int index = adapter.removeView(viewPager, position);
        if (index == adapter.getCount()) index -= 1;
        viewPager.setCurrentItem(index);
        refreshTab(index);
    }

    public View getCurrentPage() {
        return adapter.getView(viewPager.getCurrentItem());
    }

    public void setCurrentPage(View view) {
        viewPager.setCurrentItem(adapter.getItemPosition(view), true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public FilterView<DepartmentBean> onOpen() {
        // Pages are rebuilt each time the filter opens, so they show the stored value rather than
        // any unconfirmed clicks.
        refresh();
        return this;
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        // Does nothing until mData is filled, which happens in build.
        if (mData.size() > 0) {
            adapter.clearViews(viewPager);
            setAllUnselected(mData);
            if (getValue() != null) {
                // The value's reserve1 is split on "-", and the walk starts at index 1, so the
                // first segment is skipped. E.g. "x-12-34" marks the root item with originId "12",
                // then its child with originId "34".
                findValue(getValue().getReserve1().split("-"), 1, mData);
            }

            createFilter();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks the first bean at this level whose originId equals select[count], then descends into
     * that bean's children with count + 1 until the segments run out. If no bean at a level
     * matches, that level is left unmarked and the walk stops.
     */
    private void findValue(String[] select, int count, List<DepartmentBean> datas) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getOriginId() != null && datas.get(i).getOriginId().equals(select[count])) {
                datas.get(i).setSelected(true);
                if (count + 1 <= select.length - 1) {
                    findValue(select, count + 1, datas.get(i).getChilds());
                    break;
                } else {
                    break;
                }

            }
        }
    }

    //外部回调
    private OnResultListener listener;

    public interface OnResultListener {
        void onResult(DepartmentBean department);
    }

    public interface OnSureCallBack {
        void onSure(DepartmentBean department);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }
}

/*
 * Last step of the building-creation flow: it takes the map built by the earlier steps and adds
 * the amenities, images and room styles from its own form. It then uploads any pending images,
 * sends the result through HouseService.createBuilding, and offers to finish the activity or go
 * back to the address step. The argument map is read once, lazily, and onNext changes it in place
 * before preBuildStyleData submits it.
 */
package com.brarato.modules.house.ui.fragment.building

import android.widget.Button
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.ext.extIsNotValid
import com.brarato.image.ImageManager
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.ui.form.create.CreateBuildingDetailForm
import com.brarato.ui.form.model.BuildingStyle
import android.os.Bundle
import android.view.View

class BuildingDetailFragment : BaseCreateHouseFragment() {

    /**
     * Copies the "value" argument into a mutable map. If any key is not a String or any value is
     * null, the whole argument is dropped and the map starts empty, so an argument holding
     * "cityId" to null gives an empty map.
     */
    private val value by lazy<MutableMap<String, Any>> {
        val map = mutableMapOf<String, Any>()
        arguments?.getSerializable("value").let {
            val value = (it as? Map<*, *>)?.takeUnless { it.keys.any { it !is String } || it.values.any { it == null } }
            value?.let {
                map.putAll(it as Map<String, Any>)
            }
        }
        return@lazy map
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "确定"
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("楼栋详情")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildingDetailForm.create(form)
    }

    override fun onNext() {
        if (extIsNotValid(this.form)) return
        val map = this.form.getValues(false)

        // Amenities go into a copy of the "building" map made by RentRangeFragment, and that copy
        // replaces the original. If there is no valid building map, the amenities are dropped.
        map["amenities"]?.let { amenities ->
            value?.get("building").let {
                it.let {
                    (it as? Map<*, *>)?.takeUnless { it.keys.any { it !is String } || it.values.any { it == null } }
                        ?.toMutableMap()
                }?.let { building ->
                    building["amenities"] = amenities
                    value["building"] = building
                }
            }
        }
        map["images"]?.let {
            value["images"] = it
        }

        // Every form entry whose key starts with "style_" must hold a BuildingStyle, otherwise the
        // cast below throws ClassCastException.
        val stylesMap = map.filterKeys {
            it.startsWith("style_")
        }
        val buildingStyles = stylesMap.values.map {
            it as BuildingStyle
        }

        preBuildStyleData(buildingStyles, value)
    }

    private fun preBuildStyleData(
        buildingStyles: List<BuildingStyle>,
        value: MutableMap<String, Any>
    ) {
        // Nothing is uploaded or submitted when the fragment is no longer attached to an activity.
        activity?.let { it ->
            it.loading {
                //上传需要上传的图片
                for (buildingStyle in buildingStyles) {
                    // A style with pending preImages gets its images replaced by the uploaded
                    // result before the list is put into the map and sent.
                    val preImages = buildingStyle.preImages
                    if (preImages != null) {
                        buildingStyle.images = ImageManager.uploadAsync("apt_common", preImages)
                    }
                }

                //处理其他图片
                value["styleList"] = buildingStyles
                ImageManager.uploadFormImage("images", "apt_common", value as MutableMap<String, Any?>)
                //创建楼宇
                val service = Net.jsonRetrofit.create(HouseService::class.java)
                service.createBuilding(value)
                // This is reached only after createBuilding returns in the same block.
                submitSucceed()
            }
        }
    }

    private fun submitSucceed() {
        TipDialog(requireActivity())
            .show("房源创建成功", "创建房源成功，您可以返回列表或继续创建", "返回", "继续创建") {
                val fragmentActivity = requireActivity() as BaseFragmentActivity
                val tag = AddressDetailFragment::class.java.name
                val fragmentList = fragmentActivity.supportFragmentManager.fragments
                val fragmentManager = fragmentActivity.supportFragmentManager.beginTransaction()
                fragmentManager.setCustomAnimations(R.anim.out_from_left, R.anim.out_from_right)
                // Removes fragments from the top of the list until one tagged with
                // AddressDetailFragment's class name is on top. Then popBackStack with flag 0 pops
                // back to that entry and keeps it, so the user starts again at the address step.
                while (fragmentList.last().tag != tag) {
                    fragmentManager.remove(fragmentList.removeLast())
                }
                fragmentManager.commitAllowingStateLoss()
                fragmentActivity.supportFragmentManager.popBackStack(tag, 0)
            }.onNegative {
                // The negative choice closes the whole activity instead.
                requireActivity().finish()
            }
    }

    companion object {
        fun newInstance(value: Map<String, Any>) = BuildingDetailFragment().apply {
            arguments = bundleOf("value" to value)
        }
    }

}

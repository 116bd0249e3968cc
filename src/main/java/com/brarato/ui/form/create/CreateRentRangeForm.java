/*
 * Builds a form for laying out a rental building by floor: a picker for the total floor count, an
 * on/off switch for a basement and for each floor up to fifty, a picker for rooms per floor, and
 * two tip headers. create replaces all of the form's elements. Changing the floor picker calls
 * hideAndShowFloor, which finds the switches by their "floor_" + number tags, so both methods must
 * build the tags the same way.
 */
package com.brarato.ui.form.create;

import android.content.Context;

import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.Element;
import com.brarato.form.model.Header;
import com.brarato.form.model.PickerElement;
import com.brarato.form.model.SwitchElement;
import com.brarato.ui.form.DividerElement;

import java.util.ArrayList;
import java.util.List;

public class CreateRentRangeForm {
    public static class ElementTagConstants{
        static final String ELEMENT_TOTAL_FLOOR = "totalFloor";
        static final String ELEMENT_HOUSE_NUM = "houseNum";
    }

    /**
     * Upper bound for the floor picker options and for the number of floor switches;
     * hideAndShowFloor loops to the same bound.
     */
    private static final int maxFloor = 50;
    private static final int maxRoom = 50;
    public static void create(Form form){
        Context context = form.getContext();
        // Raw list because it holds dividers, pickers, switches and headers together.
        final List es = new ArrayList<>();
        final List<Integer> options = new ArrayList<>();
        
        for (int i = 1; i <= maxFloor; i++) {
            options.add(i);
            
        }
        es.add(DividerElement.Companion.gap());
        es.add(PickerElement
                .<Integer>createInstance(ElementTagConstants.ELEMENT_TOTAL_FLOOR)
                .setOptions(options)
                .setOptionToString(e -> "共" + e + "层")
                .setValue(options.get(0))
                .valueChange(element -> {
                    // A null value is ignored; otherwise it is cast to int and decides which floor
                    // switches are visible.
                    final Object elementValue = element.getValue();
                    if(elementValue != null)
                        hideAndShowFloor(form,(int)elementValue);
                })
                .setTitle("总层高"));
        es.add(DividerElement.Companion.gap());
        
        es.add(SwitchElement.<Boolean>newInstance("floor_" + 0)
                .setTitle("地下室")
                .setValue(false));
        
        es.add(SwitchElement.<Boolean>newInstance("floor_" + 1)
                .setTitle("1层")
                .setValue(true));
        
        // Floors 2 and up start switched on but hidden, matching the picker's default of one
        // floor, so only the basement and floor 1 show at first.
        for (int i = 2; i <= maxFloor; i++) {
            es.add(SwitchElement.<Boolean>newInstance("floor_" + i)
                    .setTitle(i + "层")
                    .setValue(true)
                    .hidden(true));

        }
        es.add(Header.createInstance(null,923872987,R.layout.create_house_price_tip).setConfig((holder, header) ->
            holder.setText(R.id.tip,context.getResources().getString(R.string.tip_create_build_floor_button))
        ));
        
        final List<Integer> houseNumOptions = new ArrayList<>();
        for (int i = 1; i <= maxRoom; i++) {
            houseNumOptions.add(i);
        }
        
        es.add(PickerElement
                .<Integer>createInstance(ElementTagConstants.ELEMENT_HOUSE_NUM)
                .setOptions(houseNumOptions)
                .setOptionToString(option -> String.valueOf(option) + "间")
                .setTitle("每层房间数")
                .setValue(houseNumOptions.get(0)));
        
        es.add(Header.createInstance(null,923872987,R.layout.create_house_price_tip).setConfig((holder, header) ->
                holder.setText(R.id.tip,context.getResources().getString(R.string.tip_create_build_room_num))
        ));
        
        form.replaceElements(es);
    }
    /**
     * Shows switches floor_1 through floor_targetHeight and hides the rest up to maxFloor; e.g.
     * targetHeight 3 shows floors 1 to 3 and hides 4 to 50. floor_0 is never touched, so the
     * basement switch stays visible, and a tag not found in the form is skipped. Only visibility
     * changes here; switch values are left as they are.
     */
    private static void hideAndShowFloor(Form form,int targetHeight){
        for (int i = 1; i <= maxFloor; i++) {
            final Element targetElement = form.getElementByTag("floor_"+i);
            if(targetElement != null) {
                if (i <= targetHeight) targetElement.hidden(false).evaluateHidden();
                else targetElement.hidden(true).evaluateHidden();
            }
        }
    }
}

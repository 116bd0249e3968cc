package com.brarato.modules.filtermenu

import com.brarato.FormScreen
import com.brarato.laidOut
import com.brarato.tap
import com.brarato.modules.filtermenu.ui.form.element.FilterMultiElements
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bedroom filter: the ids of the ticked options go to the server as one string, in option order. */
@RunWith(RobolectricTestRunner::class)
class FilterMultiElementTest {

    @Test
    fun tickedBedroomsGoAsOneString() {
        val (list, form) = FormScreen().run { list to form }
        form.replaceElements(listOf(FilterMultiElements.createBedRoomMultiElement()))
        assertNull(form.getValues()["bedRooms"])

        list.laidOut().tap("3居")
        list.laidOut().tap("1居")
        assertEquals("1, 3", form.getValues()["bedRooms"])
        list.laidOut().tap("3居")
        assertEquals("1", form.getValues()["bedRooms"])
    }
}

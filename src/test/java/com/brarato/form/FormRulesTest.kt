/*
 * Builds a Form with no list view from switcher, date, divider and text-area elements, then checks
 * which rule messages isValidForm returns as values change. The start date is hidden while
 * timeRange is 1, and a hidden element is neither validated nor returned by getValues. The second
 * test calls single Rule factories directly: each isValid gives null when the value passes and its
 * message when it fails.
 */
package com.brarato.form

import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.rule.Rule
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.SwitcherElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.GregorianCalendar

/**
 * The form rules the lock and maintenance screens rest on: required fields, fields hidden by
 * another's value, and the values sent.
 */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    @Test
    fun hiddenFieldsAreNeitherCheckedNorSent() {
        // A null list means the rules and values run without any bound views.
        val form = Form(RuntimeEnvironment.getApplication(), null)
        // The switcher starts at 1, so the start date's hide condition holds from the outset.
        val range = SwitcherElement<Int>("timeRange").setOptions(1, 2).setValue(1)
        val start = DatePickerElement.createInstance("startTime")
            .hidden({ (it.getElementByTag<SwitcherElement<Int>>("timeRange"))?.value == 1 }, "timeRange")
            .addRule(Rule.required("请选择开始时间"))
        val reason = TextAreaElement.createInstance("actionReason").addRule(Rule.required("请输入原因"))
        val changes = mutableListOf<Any?>()
        reason.valueChange { changes += it.value }
        form.replaceElements(listOf(range, start, DividerElement.gap(), reason))

        // Only the reason fails, because the start date is hidden even though it is empty and
        // required.
        assertEquals(listOf("请输入原因"), form.isValidForm())
        // An empty string still fails the required rule.
        reason.value = ""
        assertEquals(listOf("请输入原因"), form.isValidForm())
        reason.value = "空关"
        assertEquals(listOf<String>(), form.isValidForm())
        // The listener records only the assignments made after it was registered, in order.
        assertEquals(listOf<Any?>("", "空关"), changes)
        // Neither the hidden date nor the divider appears in the values.
        assertEquals(hashMapOf<String, Any?>("timeRange" to 1, "actionReason" to "空关"), form.getValues(false))

        // switching to a custom period shows the date, which is now required and sent as a day
        range.value = 2
        // At 2 the hide condition is false, so the empty required date now fails.
        assertEquals(listOf("请选择开始时间"), form.isValidForm())
        // GregorianCalendar months count from 0, so month 2 is March, and the value is sent as
        // 2030-03-01.
        start.value = GregorianCalendar(2030, 2, 1).time
        assertEquals(listOf<String>(), form.isValidForm())
        assertEquals("2030-03-01", form.getValues(false)["startTime"])
        // Position counts all elements in list order: the switcher is 0 and the date is 1.
        assertEquals(1, form.elementPosition("startTime"))
    }

    @Test
    fun ruleMessages() {
        // Ten digits fail and eleven pass; with true as the second argument, null passes.
        assertEquals("手机号错误", Rule.phone("手机号错误", false).isValid("1380000000"))
        assertNull(Rule.phone("手机号错误", false).isValid("13800000002"))
        assertNull(Rule.phone("手机号错误", true).isValid(null))
        // These two numbers differ only in their last character; only the one ending in X passes
        // the check.
        assertNull(Rule.idIdentityCard(false).isValid("11010519491231002X"))
        assertEquals("您输入的身份证号有误，请核对后重新输入", Rule.idIdentityCard(false).isValid("110105194912310021"))
        assertEquals("请输入身份证号码", Rule.idIdentityCard(false).isValid(""))
        assertEquals("请选择开始", Rule.doubleDateRule("请选择开始", "请选择结束").isValid(DoubleDate(null, Date())))
        assertEquals("请选择结束", Rule.doubleDateRule("请选择开始", "请选择结束").isValid(DoubleDate(Date(), null)))
        // 11 is above the upper bound of 10, so the too-large message is returned.
        assertEquals("太大", Rule.rangeFloat(0f, 10f, "太小", "太大", false, "必填").isValid(11f))
        // A character written as a surrogate pair trips the emoji rule.
        assertEquals("含表情", Rule.emoji("含表情").isValid("好\uD83D\uDE00"))
        assertNull(Rule.email().isValid("a.b@example.com"))
    }
}

package com.printer.utils

import java.io.OutputStream
import java.nio.charset.Charset

/**
 * ESC/POS 小票打印：文字按 [charsetName] 编码写入打印机。
 * Lines are [LINE_WIDTH] columns wide (58 mm paper); a character that encodes to two bytes
 * (Chinese in GBK) takes two columns.
 */
class PrintUtil(private val outputStream: OutputStream, charsetName: String) {

    private val charset: Charset = Charset.forName(charsetName)

    /** 0 left, 1 centre, 2 right (ESC a n). */
    fun printAlignment(alignment: Int) {
        write(byteArrayOf(0x1B, 0x61, alignment.toByte()))
    }

    fun printText(text: String) {
        write(text.toByteArray(charset))
    }

    /** Double width and height (GS ! 0x11), then back to normal size. */
    fun printLargeText(text: String) {
        write(byteArrayOf(0x1D, 0x21, 0x11))
        printText(text)
        write(byteArrayOf(0x1D, 0x21, 0x00))
    }

    /** Ends the current line and feeds [lineNum] - 1 blank lines. */
    fun printLine(lineNum: Int = 1) {
        printText("\n".repeat(lineNum))
    }

    /** A full-width dashed line, ending its line. */
    fun printDashLine() {
        printText("-".repeat(LINE_WIDTH))
        printLine()
    }

    /**
     * [left] at the start and [right] at the end of one line; with no room left between them a
     * single space separates the two. Does not end the line.
     */
    fun printTwoColumn(left: String, right: String) {
        val gap = LINE_WIDTH - width(left) - width(right)
        printText(left + " ".repeat(if (gap > 0) gap else 1) + right)
    }

    private fun width(text: String) = text.toByteArray(charset).size

    private fun write(bytes: ByteArray) {
        outputStream.write(bytes)
        outputStream.flush()
    }

    companion object {
        const val LINE_WIDTH = 32
    }
}

/*
 * Lists three media kinds: image, video and PDF.
 */
package faraday.utils

enum class FaradayMediaType {
    IMAGE, VIDEO, PDF
}

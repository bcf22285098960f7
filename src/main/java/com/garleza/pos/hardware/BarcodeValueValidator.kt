package com.garleza.pos.hardware

class BarcodeValueValidator(
    private val minimumLength: Int = 3,
    private val maximumLength: Int = 128
) {
    init {
        require(minimumLength > 0) { "Minimum barcode length must be positive" }
        require(maximumLength >= minimumLength) {
            "Maximum barcode length must not be less than minimum length"
        }
    }

    /**
     * Returns a trimmed barcode value or null when the payload is outside the allowed length.
     *
     * Leading and trailing whitespace is removed, but embedded control characters are
     * rejected. GS1 group separators are allowed inside the value.
     */
    fun normalize(value: String?): String? {
        val trimmed = value?.trim() ?: return null
        // Length is counted after trimming, so "  ab " becomes "ab" and is rejected under the
        // default minimum of 3.
        if (trimmed.length !in minimumLength..maximumLength) return null
        // A single disallowed control character rejects the whole value instead of being stripped.
        return trimmed.takeUnless { candidate ->
            candidate.any { character ->
                character.isISOControl() && character != GS1_SEPARATOR
            }
        }
    }

    private companion object {
        const val GS1_SEPARATOR = '\u001D'
    }
}

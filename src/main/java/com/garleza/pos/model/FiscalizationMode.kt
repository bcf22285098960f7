package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * A store's fiscalization setting, serialized by constant name and stored locally by name. Only
 * DISABLED is known to the app (the demo stores use it).
 */
@Serializable
enum class FiscalizationMode {
    DISABLED
}

package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the shift screen, created once and shared as singletons
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsShiftScreenKt {
    /**
     * The number is this lambda's composition group key and must stay unique per lambda; false
     * leaves it untracked, since a shared singleton captures nothing that changes.
     */
    internal val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1191375213, false, ShiftScreenLambda1.INSTANCE) as Function2<Composer, Int, Unit>
    /**
     * The RowScope receiver means it fits only Row-scoped content slots.
     */
    internal val `lambda-2`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1648423849, false, ShiftScreenLambda2.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -411759946, false, ShiftScreenLambda3.INSTANCE) as Function2<Composer, Int, Unit>
    internal val `lambda-4`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -714156000, false, ShiftScreenLambda4.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}

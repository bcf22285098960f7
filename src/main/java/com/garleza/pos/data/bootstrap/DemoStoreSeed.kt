/*
 * Provides a fixed list of three sandbox store configurations for seeding a demo install. Each
 * entry is built from positional arguments, so their order must match the StoreConfigEntity
 * constructor exactly.
 */
package com.garleza.pos.data.bootstrap

import com.garleza.pos.db.StoreConfigEntity

/**
 * Demo / sandbox store metadata.
 */
object DemoStoreSeed {

    /**
     * The three entries differ only in the first, third, fourth, fifth, sixth and seventh
     * arguments. They share the rest, including country code SZ, currency code SZL, locale tag
     * en-SZ and time zone Africa/Mbabane.
     */
    val stores: List<StoreConfigEntity> = listOf(
        StoreConfigEntity(
            1001L,
            101L,
            "Pick n Pay Mbabane The Crescent",
            "PNP-MBB-001",
            "PNP-MBB-001",
            "Mbabane",
            "Hhohho",
            true,
            1L,
            "SZ",
            "SZL",
            "en-SZ",
            "Africa/Mbabane",
            "DISABLED",
            "EMALI_APP",
            true,
            "ESWATINI_MOBILE_MONEY",
            "SANDBOX_CARD",
        ),
        StoreConfigEntity(
            1002L,
            101L,
            "Pick n Pay Mbabane Riverstone",
            "PNP-MBB-002",
            "PNP-MBB-002",
            "Mbabane",
            "Hhohho",
            true,
            1L,
            "SZ",
            "SZL",
            "en-SZ",
            "Africa/Mbabane",
            "DISABLED",
            "EMALI_APP",
            true,
            "ESWATINI_MOBILE_MONEY",
            "SANDBOX_CARD",
        ),
        StoreConfigEntity(
            1003L,
            101L,
            "Pick n Pay Manzini CBD",
            "PNP-MNZ-001",
            "PNP-MNZ-001",
            "Manzini",
            "Manzini",
            true,
            1L,
            "SZ",
            "SZL",
            "en-SZ",
            "Africa/Mbabane",
            "DISABLED",
            "EMALI_APP",
            true,
            "ESWATINI_MOBILE_MONEY",
            "SANDBOX_CARD",
        ),
    )
}

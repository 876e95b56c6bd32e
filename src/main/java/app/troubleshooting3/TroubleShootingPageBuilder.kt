/*
 * Builds troubleshooting pages from Android string resources for two screens. The general list is
 * always two Regular pages followed by one contact page, and the dealer flags decide which contact
 * variant that last page is. The status list holds at most one page, for the first status check
 * that failed. Nothing is kept between calls, so each call reads the Context again and returns a
 * new mutable list.
 */
package app.troubleshooting3

import android.content.Context
import app.R
import troubleshootingtype.StatusCheckType
import troubleshootingtype.TroubleShootingPageType
import com.privalio.component.troubleshooting.service.model.TroubleShootingPage
import java.util.ArrayList
import java.util.EnumMap

/**
 * Has no fields, so calls can come in any order and never affect each other.
 */
object TroubleShootingPageBuilder {

    /**
     * Returns exactly three pages in display order. Checklist items are listed as item_1, item_3,
     * item_2, so the number at the end of a resource name does not match where that item appears.
     */
    fun buildPages(context: Context, isDealer: Boolean, dealersEnabled: Boolean):
        ArrayList<TroubleShootingPage> {
        val pages = ArrayList<TroubleShootingPage>()

        // The charge page reuses the not-start status string rather than a charge-specific one.
        pages.addAll(
            ArrayList(
                listOf(
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_not_start),
                        context.getString(R.string.troubleshooting_not_start_desc),
                        "ic_tsp_ride",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_not_start_item_1),
                                context.getString(R.string.troubleshooting_not_start_item_3),
                                context.getString(R.string.troubleshooting_not_start_item_2)
                            )
                        ),
                        TroubleShootingPageType.Regular
                    ),
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_charge),
                        context.getString(R.string.troubleshooting_charge_desc),
                        "ic_tsp_charge",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_charge_item_1),
                                context.getString(R.string.troubleshooting_charge_item_3),
                                context.getString(R.string.troubleshooting_charge_item_2)
                            )
                        ),
                        TroubleShootingPageType.Regular
                    )
                )
            )
        )

        // The FAQ page is replaced by a dealer page when dealers apply; a dealer page wins over the dealers list
        pages.add(
            TroubleShootingPage(
                context.getString(R.string.troubleshooting_get_in_touch),
                context.getString(R.string.troubleshooting_get_in_touch_desc),
                "ic_tsp_faq",
                context.getString(R.string.troubleshooting_get_in_touch_status),
                ArrayList<String>(),
                TroubleShootingPageType.Faq
            ).run {
                // The two run blocks are chained, so the second one sees whatever this one
                // returns. Tracing the flags gives these results: dealersEnabled=true with
                // isDealer=false gives ShowDealers; isDealer=true gives ShowDealer whatever
                // dealersEnabled is; both false gives the Faq page.
                if (dealersEnabled && !isDealer) {
                    // Unlike the Faq page, the dealer variants have no icon name (null) and an
                    // empty item list, so whoever displays them must handle a null icon.
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_get_in_touch),
                        context.getString(R.string.troubleshooting_get_in_touch_desc_dealers),
                        null,
                        context.getString(R.string.troubleshooting_show_dealers),
                        ArrayList(emptyList<String>()),
                        TroubleShootingPageType.ShowDealers
                    )
                } else {
                    // Here this is the Faq page built just above, and it passes through unchanged
                    // to the second block.
                    this
                }
            }.run {
                // The first block only swaps the page when isDealer is false, so whenever this
                // branch runs it is replacing the untouched Faq page.
                if (isDealer) {
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_get_in_touch),
                        context.getString(R.string.troubleshooting_get_in_touch_desc_dealer),
                        null,
                        context.getString(R.string.troubleshooting_show_dealer),
                        ArrayList(emptyList<String>()),
                        TroubleShootingPageType.ShowDealer
                    )
                } else {
                    this
                }
            }
        )

        // The list is returned as a mutable ArrayList, so a caller can add or remove pages without
        // affecting later calls.
        return pages
    }

    /**
     * The checks run in a fixed priority order: Internet, then Bluetooth, Permission and
     * AppVersion. Only the first check mapped to false produces a page. A missing key reads as
     * null, and null == false is false, so an absent check counts as passed. For example,
     * {Internet=true, Bluetooth=false, AppVersion=false} gives only the Bluetooth page, and an
     * empty map gives an empty list.
     */
    fun buildStatusPages(context: Context, statusItems: EnumMap<StatusCheckType, Boolean>):
        ArrayList<TroubleShootingPage> = when {
        // The internet page has two checklist items, while the other status pages have three. All
        // status pages reuse the not-start status string.
        statusItems[StatusCheckType.Internet] == false -> {
            ArrayList(
                listOf(
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_internet_connection),
                        context.getString(R.string.troubleshooting_internet_connection_desc),
                        "ic_tsp_internet",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_internet_connection_item_1),
                                context.getString(R.string.troubleshooting_internet_connection_item_2)
                            )
                        ),
                        TroubleShootingPageType.Internet
                    )
                )
            )
        }
        // Reached only when Internet is true or absent, so a Bluetooth failure stays hidden until
        // the internet check passes.
        statusItems[StatusCheckType.Bluetooth] == false -> {
            ArrayList(
                listOf(
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_bluetooth_connection),
                        context.getString(R.string.troubleshooting_bluetooth_connection_desc),
                        "ic_tsp_bluetooth",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_bluetooth_connection_item_1),
                                context.getString(R.string.troubleshooting_bluetooth_connection_item_3),
                                context.getString(R.string.troubleshooting_bluetooth_connection_item_2)
                            )
                        ),
                        TroubleShootingPageType.Bluetooth
                    )
                )
            )
        }
        // Reached only when neither Internet nor Bluetooth is false. Its items follow the same
        // item_1, item_3, item_2 order.
        statusItems[StatusCheckType.Permission] == false -> {
            ArrayList(
                listOf(
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_permissions),
                        context.getString(R.string.troubleshooting_permissions_desc),
                        "ic_tsp_permission",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_permissions_item_1),
                                context.getString(R.string.troubleshooting_permissions_item_3),
                                context.getString(R.string.troubleshooting_permissions_item_2)
                            )
                        ),
                        TroubleShootingPageType.Permission
                    )
                )
            )
        }
        // A failed AppVersion check produces a page of type Update, not one named after the check.
        // If no check is false, the else branch returns an empty list.
        statusItems[StatusCheckType.AppVersion] == false -> {
            ArrayList(
                listOf(
                    TroubleShootingPage(
                        context.getString(R.string.troubleshooting_app_version),
                        context.getString(R.string.troubleshooting_app_version_desc),
                        "ic_tsp_update",
                        context.getString(R.string.troubleshooting_not_start_status),
                        ArrayList(
                            listOf(
                                context.getString(R.string.troubleshooting_app_version_item_1),
                                context.getString(R.string.troubleshooting_app_version_item_3),
                                context.getString(R.string.troubleshooting_app_version_item_2)
                            )
                        ),
                        TroubleShootingPageType.Update
                    )
                )
            )
        }
        else -> arrayListOf()
    }
}

/*
 * One bill line parsed from the order JSON; missing fields become "" or 0.0.
 */
package com.example.deliveryboyapplication.model

import org.json.JSONObject

data class BillItem(
    val billItemName: String,
    val menuItemName: String,
    val menuItemType: String,
    val billItemNote: String,
    val quantity: Double
) {
    companion object {
        /**
         * isNull is checked first because optString turns a JSON null into the text "null"; here
         * it becomes an empty note.
         */
        fun fromJson(json: JSONObject): BillItem = BillItem(
            billItemName = json.optString("bill_item_name", ""),
            menuItemName = json.optString("menu_item_name", ""),
            menuItemType = json.optString("menu_item_type", ""),
            billItemNote = if (json.isNull("bill_item_note")) "" else json.optString("bill_item_note"),
            quantity = json.optDouble("quantity", 0.0)
        )
    }
}

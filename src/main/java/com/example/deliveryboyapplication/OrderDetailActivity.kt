/*
 * Shows one order group in full. The raw JSON strings under EXTRA_ORDERS are parsed back into
 * OrderData and wrapped in an OrderGroup. Customer, status and time come from the first order.
 * Ids, outlet addresses, bill items, notes and the total are combined across all orders. At least
 * one order is expected.
 */
package com.example.deliveryboyapplication

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.deliveryboyapplication.databinding.ActivityOrderDetailBinding
import com.example.deliveryboyapplication.model.OrderData
import com.example.deliveryboyapplication.model.OrderGroup
import org.json.JSONObject

/**
 * The orders of one group in full, rebuilt from their rawJson.
 */
class OrderDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * The same key is used by MainActivity.onOrderGroupClicked.
         */
        const val EXTRA_ORDERS = "orders"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOrderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives an empty list through orEmpty.
        val orders = intent.getStringArrayListExtra(EXTRA_ORDERS).orEmpty().map { OrderData.fromJson(JSONObject(it)) }
        val group = OrderGroup(orders)

        // Ids 41 and 42 give "Order #41, #42".
        binding.tvOrderId.text = "Order " + group.orderIds.joinToString(", ") { "#$it" }
        binding.tvOrderTime.text = orders.first().getFormattedTime()
        binding.tvStatus.text = group.orderStatus.name
        binding.tvCustomerName.text = group.customerName
        binding.tvCustomerPhone.text = "${group.customerPhoneCode} ${group.customerPhone}"
        binding.tvCustomerAddress.text = group.customerAddress
        binding.btnCall.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // The code and number are joined without a space.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${group.customerPhoneCode}${group.customerPhone}")))
        }

        binding.tvOutletName.text = group.outletDisplayText
        // The location is used when an address is null; distinct lists a shared outlet once.
        binding.tvOutletAddress.text = orders.map { it.outletAddress ?: it.outletLocation }.distinct().joinToString("\n")
        // Quantities are truncated, so 1.5 shows as 1. An empty bill item name falls back to the
        // menu item name.
        binding.tvItems.text = orders.flatMap { it.billItems }.joinToString("\n") { item ->
            "${item.quantity.toInt()} x ${item.billItemName.ifEmpty { item.menuItemName }}"
        }

        // The notes card is shown only when at least one order has a non-blank note.
        if (group.allNotes.isNotEmpty()) {
            binding.cardNotes.visibility = View.VISIBLE
            binding.tvNotes.text = group.allNotes.joinToString("\n")
        } else {
            binding.cardNotes.visibility = View.GONE
        }

        binding.tvPaymentMode.text = group.paymentModeDisplay
        // The total is truncated, so 249.9 shows as "₹249".
        binding.tvTotalAmount.text = "₹${group.combinedGrandTotal.toInt()}"
    }
}

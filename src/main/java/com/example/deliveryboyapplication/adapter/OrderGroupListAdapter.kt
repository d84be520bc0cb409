/*
 * Renders delivery order groups as cards in a RecyclerView, each showing status, customer, outlet,
 * timing, items and totals, plus action buttons that depend on the group's status. The host passes
 * in a click callback and optional action callbacks, then submits lists; ListAdapter diffs them
 * with GroupDiffCallback, which matches rows by groupKey. Each bind runs through bind, which sets
 * every text, color, visibility and listener again, because holders are reused across groups of
 * different statuses. The scannedPrices map is shared adapter state that bind reads for ENROUTE
 * totals, so a new map only shows on rows that are bound again. Inside bind the per-status
 * visibility block runs last and overrides visibility set earlier.
 */
package com.example.deliveryboyapplication.adapter

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.deliveryboyapplication.R
import com.example.deliveryboyapplication.databinding.ItemOrderGroupBinding
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.model.OrderStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderGroupListAdapter(
    private val onGroupClick: (OrderGroup) -> Unit,
    private val onMarkDelivered: ((OrderGroup) -> Unit)? = null,
    private val onMarkPickedUp: ((OrderGroup) -> Unit)? = null,
    private val onCancelOrder: ((OrderGroup) -> Unit)? = null
) : ListAdapter<OrderGroup, OrderGroupListAdapter.GroupViewHolder>(GroupDiffCallback()) {

    /** orderId -> scanned price */
    var scannedPrices: Map<Int, Double> = emptyMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        // attachToParent is false because RecyclerView attaches the item view itself.
        val binding = ItemOrderGroupBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return GroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GroupViewHolder(private val binding: ItemOrderGroupBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // Reads the position when the click happens rather than when the row was bound, so
                // a click after reordering opens the group now shown; NO_POSITION appears while
                // the row is being removed and is ignored.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onGroupClick(getItem(pos))
            }
        }

        fun bind(group: OrderGroup) {
            // Status
            binding.orderStatusText.text = group.orderStatus.name.uppercase()
            // Every branch sets both the background and text colors, so a recycled view never
            // keeps the colors of a previous status.
            when (group.orderStatus) {
                OrderStatus.PICKUP -> {
                    binding.orderStatusText.setBackgroundColor(Color.parseColor("#FFC107"))
                    binding.orderStatusText.setTextColor(Color.parseColor("#000000"))
                }
                OrderStatus.ENROUTE -> {
                    binding.orderStatusText.setBackgroundColor(Color.parseColor("#4CAF50"))
                    binding.orderStatusText.setTextColor(Color.parseColor("#FFFFFF"))
                }
                OrderStatus.DELIVERED -> {
                    binding.orderStatusText.setBackgroundColor(Color.parseColor("#9E9E9E"))
                    binding.orderStatusText.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }

            binding.statusBar.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context, when (group.orderStatus) {
                        OrderStatus.PICKUP -> R.color.pending_color
                        OrderStatus.ENROUTE -> R.color.completed_color
                        OrderStatus.DELIVERED -> R.color.cancelled_color
                    }
                )
            )

            // Badge
            if (group.orderCount > 1) {
                binding.orderCountBadge.visibility = View.VISIBLE
                binding.orderCountBadge.text = "${group.orderCount} orders"
            } else {
                binding.orderCountBadge.visibility = View.GONE
            }

            // Customer
            binding.customerNameText.text = group.customerName
            // The dial URI joins code and number with no space, while the displayed text on the
            // next line puts a space between them.
            val fullPhone = group.customerPhoneCode + group.customerPhone
            binding.customerPhoneText.text = "${group.customerPhoneCode} ${group.customerPhone}"
            binding.customerPhoneText.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$fullPhone")
                }
                binding.root.context.startActivity(intent)
            }
            binding.customerAddressText.text = group.customerAddress

            // Outlet(s)
            if (group.outletNames.size > 1) {
                binding.outletNameText.text = "${group.outletNames.size} outlets"
                binding.outletLocationText.text = group.outletDisplayText
            } else {
                binding.outletNameText.text = group.orders.first().outletName
                binding.outletLocationText.text = group.orders.first().outletLocation
            }

            // Timestamps
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val displaySdf = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault())
                val now = Date().time

                // Whole minutes, truncated: 30 s gives "Just now", 42 min gives "42 min ago", 125
                // min gives "2h 5m ago".
                fun elapsedText(ms: Long): String {
                    val min = (ms / 60000).toInt()
                    return if (min < 1) "Just now" else if (min < 60) "$min min ago" else "${min / 60}h ${min % 60}m ago"
                }
                // Urgency by age: under 5 min, 5 to 14 min and 15 min or more each map to a
                // different color.
                fun urgencyColor(ms: Long): Int {
                    val min = (ms / 60000).toInt()
                    return when {
                        min < 5  -> Color.parseColor("#4CAF50")
                        min < 15 -> Color.parseColor("#FF9800")
                        else     -> Color.parseColor("#F44336")
                    }
                }

                when (group.orderStatus) {
                    OrderStatus.PICKUP -> {
                        // A null parse result falls back to the current time, giving a difference
                        // of 0 and "Just now".
                        val pd = sdf.parse(group.orderTimestamp)
                        binding.timestampText.text = displaySdf.format(pd ?: Date())
                        val diff = now - (pd?.time ?: now)
                        binding.elapsedTimeText.text = elapsedText(diff)
                        binding.elapsedTimeText.setTextColor(urgencyColor(diff))
                    }
                    OrderStatus.ENROUTE -> {
                        // Without a pickup time the order time is shown with a fixed neutral color
                        // instead of the urgency color.
                        if (group.pkTimestamp.isNotEmpty()) {
                            val pd = sdf.parse(group.pkTimestamp)
                            binding.timestampText.text = displaySdf.format(pd ?: Date())
                            val diff = now - (pd?.time ?: now)
                            binding.elapsedTimeText.text = "Picked up ${elapsedText(diff)}"
                            binding.elapsedTimeText.setTextColor(urgencyColor(diff))
                        } else {
                            val pd = sdf.parse(group.orderTimestamp)
                            binding.timestampText.text = displaySdf.format(pd ?: Date())
                            val diff = now - (pd?.time ?: now)
                            binding.elapsedTimeText.text = "Ordered ${elapsedText(diff)}"
                            binding.elapsedTimeText.setTextColor(Color.parseColor("#9E9E9E"))
                        }
                    }
                    OrderStatus.DELIVERED -> {
                        // Empty delivery or pickup strings are never parsed and count as missing;
                        // the reference time falls back to the order timestamp.
                        val delvDate = if (group.delvTimestamp.isNotEmpty()) sdf.parse(group.delvTimestamp) else null
                        val pkDate   = if (group.pkTimestamp.isNotEmpty())   sdf.parse(group.pkTimestamp)   else null
                        val refDate = delvDate ?: sdf.parse(group.orderTimestamp)
                        val displayDate = refDate ?: Date()
                        binding.timestampText.text = displaySdf.format(displayDate)
                        if (delvDate != null) {
                            val diffMs = now - delvDate.time
                            val agoText = "Delivered ${elapsedText(diffMs)}"
                            if (pkDate != null) {
                                // Delivery duration runs from pickup to delivery: pickup 10:00:00
                                // and delivery 10:23:40 give 23, shown as "in 23 min". A pickup
                                // after delivery is clamped to 0 and shown as "in <1 min".
                                val deliveryMin = ((delvDate.time - pkDate.time) / 60000).toInt().coerceAtLeast(0)
                                val deliveryText = if (deliveryMin < 1) "in <1 min" else "in $deliveryMin min"
                                binding.elapsedTimeText.text = "$agoText · $deliveryText"
                            } else {
                                binding.elapsedTimeText.text = agoText
                            }
                            binding.elapsedTimeText.setTextColor(Color.parseColor("#4CAF50"))
                        } else {
                            // Delivered without a delivery time, so the age is measured from the
                            // order time and colored by urgency.
                            val diff = now - (refDate?.time ?: now)
                            binding.elapsedTimeText.text = elapsedText(diff)
                            binding.elapsedTimeText.setTextColor(urgencyColor(diff))
                        }
                    }
                }
            } catch (e: Exception) {
                binding.timestampText.text = group.orderTimestamp
                binding.elapsedTimeText.text = "Unknown"
                binding.elapsedTimeText.setTextColor(Color.parseColor("#9E9E9E"))
            }

            // Items — numbered across all orders, falling back to the menu item name
            run {
                // Numbering runs across all orders in the group: orders with 2 and 1 items are
                // listed as 1, 2, 3. A header before each order is added only when the group holds
                // more than one order.
                val text = buildString {
                    var num = 1
                    for (order in group.orders) {
                        if (group.orderCount > 1) appendLine("--- ${order.outletName} (#${order.orderId}) ---")
                        for (item in order.billItems) {
                            // An empty bill item name falls back to the menu item name.
                            val itemName = item.billItemName.ifEmpty { item.menuItemName }
                            append("$num. $itemName")
                            if (item.menuItemType.isNotEmpty()) append(" (${item.menuItemType})")
                            // A quantity of 1 or less adds no suffix; 2.0 is shown as " x2" after
                            // toInt truncates it.
                            if (item.quantity > 1) append(" x${item.quantity.toInt()}")
                            if (item.billItemNote.isNotEmpty()) append("\n   [${item.billItemNote}]")
                            appendLine()
                            num++
                        }
                    }
                }.trimEnd()
                binding.orderItemsText.text = text
            }

            // Bill note
            if (group.allNotes.isNotEmpty()) {
                binding.billNoteText.visibility = View.VISIBLE
                // Notes from all orders are joined into one line, separated by semicolons.
                binding.billNoteText.text = "Note: ${group.allNotes.joinToString("; ")}"
            } else {
                binding.billNoteText.visibility = View.GONE
            }

            // Footer
            binding.itemCountText.text = "${group.combinedItemCount} item${if (group.combinedItemCount != 1) "s" else ""}"

            when (group.orderStatus) {
                OrderStatus.PICKUP -> {
                    binding.totalAmountText.visibility = View.VISIBLE
                    binding.totalAmountText.text = "Scan to view price"
                    binding.totalAmountText.setTextColor(Color.parseColor("#9E9E9E"))
                }
                OrderStatus.ENROUTE -> {
                    // Show summed scanned prices if available, else fall back to server total
                    val summed = group.orderIds.mapNotNull { scannedPrices[it] }.sum()
                    binding.totalAmountText.visibility = View.VISIBLE
                    // toInt truncates, so 149.99 is shown as 149.
                    val displayTotal = if (summed > 0) summed.toInt() else group.combinedGrandTotal.toInt()
                    binding.totalAmountText.text = "₹$displayTotal"
                    binding.totalAmountText.setTextColor(Color.parseColor("#4CAF50"))
                }
                OrderStatus.DELIVERED -> {
                    binding.totalAmountText.visibility = View.GONE
                }
            }

            if (group.paymentModeDisplay.isNotEmpty()) {
                binding.payModeText.visibility = View.VISIBLE
                binding.payModeText.text = group.paymentModeDisplay
            } else {
                binding.payModeText.visibility = View.GONE
            }

            // This can be set visible here and then hidden again by the DELIVERED branch at the
            // end of bind.
            binding.paymentPendingBar.visibility = if (group.hasPaymentPending) View.VISIBLE else View.GONE

            // Mark Picked Up button — only for PICKUP
            if (group.orderStatus == OrderStatus.PICKUP && onMarkPickedUp != null) {
                binding.btnMarkPickedUp.visibility = View.VISIBLE
                binding.btnMarkPickedUp.setOnClickListener { onMarkPickedUp.invoke(group) }
            } else {
                binding.btnMarkPickedUp.visibility = View.GONE
            }

            // Mark Delivered button — only for ENROUTE groups not yet delivered
            if (group.orderStatus == OrderStatus.ENROUTE && !group.isDelivered && onMarkDelivered != null) {
                binding.btnMarkDelivered.visibility = View.VISIBLE
                binding.btnMarkDelivered.setOnClickListener { onMarkDelivered.invoke(group) }
            } else {
                binding.btnMarkDelivered.visibility = View.GONE
            }

            // Cancel Order button — only for ENROUTE groups not yet delivered
            if (group.orderStatus == OrderStatus.ENROUTE && !group.isDelivered && onCancelOrder != null) {
                binding.btnCancelOrder.visibility = View.VISIBLE
                binding.btnCancelOrder.setOnClickListener { onCancelOrder.invoke(group) }
            } else {
                binding.btnCancelOrder.visibility = View.GONE
            }

            // ── Per-status section visibility ─────────────────────────────────
            when (group.orderStatus) {
                OrderStatus.PICKUP -> {
                    binding.customerSection.visibility = View.VISIBLE
                    binding.customerNameText.visibility = View.VISIBLE
                    binding.outletSection.visibility = View.VISIBLE
                    binding.itemsLabelText.visibility = View.VISIBLE
                    binding.orderItemsText.visibility = View.VISIBLE
                    // billNoteText visibility already set above
                    binding.dividerView.visibility = View.VISIBLE
                    binding.itemCountRow.visibility = View.VISIBLE
                }
                OrderStatus.ENROUTE -> {
                    // Hide customer name, outlet section, items list and note
                    binding.customerSection.visibility = View.VISIBLE
                    binding.customerNameText.visibility = View.GONE
                    binding.outletSection.visibility = View.GONE
                    binding.itemsLabelText.visibility = View.GONE
                    binding.orderItemsText.visibility = View.GONE
                    binding.billNoteText.visibility = View.GONE
                    binding.dividerView.visibility = View.VISIBLE
                    binding.itemCountRow.visibility = View.VISIBLE
                }
                OrderStatus.DELIVERED -> {
                    // Hide customer section, items, note and payment info
                    binding.customerSection.visibility = View.GONE
                    binding.outletSection.visibility = View.VISIBLE
                    binding.itemsLabelText.visibility = View.GONE
                    binding.orderItemsText.visibility = View.GONE
                    binding.billNoteText.visibility = View.GONE
                    binding.dividerView.visibility = View.VISIBLE
                    binding.itemCountRow.visibility = View.VISIBLE
                    binding.payModeText.visibility = View.GONE
                    binding.paymentPendingBar.visibility = View.GONE
                }
            }
        }
    }

    class GroupDiffCallback : DiffUtil.ItemCallback<OrderGroup>() {
        /**
         * Rows are the same group when groupKey matches, so a changed group is updated in place
         * rather than removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: OrderGroup, newItem: OrderGroup) =
            oldItem.groupKey == newItem.groupKey
        /**
         * Relies on OrderGroup equality, so any change equals reports causes the row to be bound
         * again.
         */
        override fun areContentsTheSame(oldItem: OrderGroup, newItem: OrderGroup) =
            oldItem == newItem
    }
}

/*
 * Shows one tab of order groups for a single OrderStatus, which onCreate reads from the fragment
 * arguments. onViewCreated builds the adapter and wires each row action only on the tab where it
 * applies, forwarding it to the host MainActivity. The host then pushes data through updateOrders,
 * which switches between the list and the empty view and, on the delivered tab, counts groups
 * stamped today.
 */
package com.example.deliveryboyapplication.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.deliveryboyapplication.MainActivity
import com.example.deliveryboyapplication.adapter.OrderGroupListAdapter
import com.example.deliveryboyapplication.databinding.FragmentOrderListBinding
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.model.OrderStatus
import com.example.deliveryboyapplication.util.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fragment that displays a list of order groups filtered by status.
 */
class OrderListFragment : Fragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView, and the binding getter throws
     * outside that window, so code that can run later checks this field instead.
     */
    private var _binding: FragmentOrderListBinding? = null
    private val binding get() = _binding!!

    private lateinit var adapter: OrderGroupListAdapter
    /**
     * Stays PICKUP when no status argument was supplied.
     */
    private var orderStatus: OrderStatus = OrderStatus.PICKUP

    companion object {
        private const val ARG_STATUS = "status"

        fun newInstance(status: OrderStatus): OrderListFragment {
            return OrderListFragment().apply {
                arguments = Bundle().apply {
                    // Storing the enum name in the arguments lets the status survive the system
                    // recreating the fragment.
                    putString(ARG_STATUS, status.name)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(ARG_STATUS)?.let {
            // valueOf throws IllegalArgumentException if the stored name matches no OrderStatus
            // constant.
            orderStatus = OrderStatus.valueOf(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOrderListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        updateEmptyMessage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view be collected while the fragment itself may live
        // on.
        _binding = null
    }

    private fun setupRecyclerView() {
        // Each action is null outside its tab: ENROUTE gets delivered and cancel, PICKUP gets
        // picked up, and DELIVERED gets neither. The as? cast makes a click do nothing when the
        // host is not MainActivity.
        adapter = OrderGroupListAdapter(
            onGroupClick = { group ->
                (activity as? MainActivity)?.onOrderGroupClicked(group)
            },
            onMarkDelivered = if (orderStatus == OrderStatus.ENROUTE) ({ group: OrderGroup ->
                (activity as? MainActivity)?.confirmMarkDelivered(group)
            }) else null,
            onMarkPickedUp = if (orderStatus == OrderStatus.PICKUP) ({ group: OrderGroup ->
                (activity as? MainActivity)?.confirmMarkPickedUp(group)
            }) else null,
            onCancelOrder = if (orderStatus == OrderStatus.ENROUTE) ({ group: OrderGroup ->
                (activity as? MainActivity)?.confirmCancelOrder(group)
            }) else null
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this picks the fragment's adapter field, because an unqualified
            // adapter inside apply would be the RecyclerView's own property.
            adapter = this@OrderListFragment.adapter
        }
    }

    private fun updateEmptyMessage() {
        // The when must cover every OrderStatus constant, so adding a constant stops compilation
        // until a message is added here.
        binding.tvEmptyMessage.text = when (orderStatus) {
            OrderStatus.PICKUP -> "No pickup orders"
            OrderStatus.ENROUTE -> "No orders enroute"
            OrderStatus.DELIVERED -> "No delivered orders"
        }
    }

    /**
     * Update the list with new data.
     */
    fun updateOrders(
        groups: List<OrderGroup>,
        scannedPrices: Map<Int, Double> = emptyMap()
    ) {
        Logger.i("OrderListFragment: Updating ${orderStatus.name} with ${groups.size} groups")

        // Skip the update when the fragment view has been destroyed.
        val b = _binding ?: return

        // Pass scanned prices to adapter
        adapter.scannedPrices = scannedPrices
        // toList gives the adapter its own copy, so later changes to the caller's list do not
        // alter what was submitted.
        adapter.submitList(groups.toList())

        if (groups.isEmpty()) {
            b.recyclerView.visibility = View.GONE
            b.emptyView.visibility = View.VISIBLE
        } else {
            b.recyclerView.visibility = View.VISIBLE
            b.emptyView.visibility = View.GONE
        }

        // Show stats for delivered tab
        if (orderStatus == OrderStatus.DELIVERED) {
            b.statsSection.visibility = View.VISIBLE
            updateStats(groups)
        } else {
            b.statsSection.visibility = View.GONE
        }
    }

    private fun updateStats(groups: List<OrderGroup>) {
        // Today's date uses the device's default time zone, in ASCII digits as the server writes
        // them. A group counts only if its timestamp text starts with exactly this yyyy-MM-dd
        // string, so timestamps in another format never match.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val todayStr = sdf.format(Date())

        // ifEmpty falls back to orderTimestamp when delvTimestamp is an empty string, so a group
        // with no delivery time is judged by its order time.
        val todayCount = groups.count { group ->
            val ts = group.delvTimestamp.ifEmpty { group.orderTimestamp }
            ts.startsWith(todayStr)
        }

        binding.tvTodayCount.text = todayCount.toString()
        // The total counts every group passed in, while the today figure counts only the date
        // matches.
        binding.tvTotalCount.text = groups.size.toString()
    }
}

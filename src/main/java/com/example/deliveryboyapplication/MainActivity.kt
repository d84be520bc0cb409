package com.example.deliveryboyapplication

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.deliveryboyapplication.fragment.OrderListFragment
import com.example.deliveryboyapplication.model.OrderGroup
import com.example.deliveryboyapplication.model.OrderStatus
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The main screen: a toolbar with refresh and log out, and one OrderListFragment tab per status.
 */
class MainActivity : AppCompatActivity() {

    private val tabStatuses = listOf(OrderStatus.PICKUP, OrderStatus.ENROUTE, OrderStatus.DELIVERED)
    private val tabTitles = listOf(R.string.tab_pickup, R.string.tab_enroute, R.string.tab_delivered)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val viewPager = ActivityCompat.requireViewById<ViewPager2>(this, R.id.viewPager)
        // All three tabs stay alive, so updateOrders reaches the ones not on screen too.
        viewPager.offscreenPageLimit = tabStatuses.size - 1
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabStatuses.size
            override fun createFragment(position: Int): Fragment =
                OrderListFragment.newInstance(tabStatuses[position])
        }
        TabLayoutMediator(ActivityCompat.requireViewById<TabLayout>(this, R.id.tabLayout), viewPager) { tab, position ->
            tab.setText(tabTitles[position])
        }.attach()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    fun onOrderGroupClicked(group: OrderGroup) {
    }

    fun confirmMarkPickedUp(group: OrderGroup) {
    }

    fun confirmMarkDelivered(group: OrderGroup) {
    }

    fun confirmCancelOrder(group: OrderGroup) {
    }
}

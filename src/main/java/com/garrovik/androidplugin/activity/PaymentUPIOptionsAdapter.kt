/*
 * Shows each UpiModel as a row with its icon and app name, and passes a tapped row's model to the
 * UpiOptionClick given at construction. RecyclerView asks getItemCount for the row count. It has
 * onCreateViewHolder inflate item_upi_option for each new holder and calls onBindViewHolder to
 * fill a holder for a position. The list itself is only read here.
 */
package com.garrovik.androidplugin.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrovik.androidplugin.R

/** Lists the UPI apps; a tap hands the picked app to UpiOptionClick. */
class PaymentUPIOptionsAdapter(
    private val upiApps: List<UpiModel>,
    private val upiOptionClick: UpiOptionClick
) : RecyclerView.Adapter<PaymentUPIOptionsAdapter.ViewHolder>() {

    interface UpiOptionClick {
        fun onClickUpiAppOptions(upiModel: UpiModel)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivUpiIcon: ImageView = itemView.findViewById(R.id.ivUpiIcon)
        val tvUpiName: TextView = itemView.findViewById(R.id.tvUpiName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_upi_option, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val upiModel = upiApps[position]
        holder.ivUpiIcon.setImageDrawable(upiModel.icon)
        holder.tvUpiName.text = upiModel.appName
        // The listener is replaced on every bind, so a recycled row reports the model of the
        // position it now shows.
        holder.itemView.setOnClickListener { upiOptionClick.onClickUpiAppOptions(upiModel) }
    }

    override fun getItemCount(): Int = upiApps.size
}

/*
 * Shows WebView console messages as rows in a RecyclerView, coloured by message level, each with a
 * button that copies the row text to the clipboard. setMessages replaces the backing list and
 * setFilterLevel chooses which level is shown. Filtering never removes items: getItemCount still
 * counts every message, and onBindViewHolder collapses rows whose level does not match through
 * LogViewHolder.setVisible. For that reason both setters call notifyDataSetChanged, so every row
 * is rebound against the new list or level.
 */
package app.console

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradator.shopcore.R
import java.util.ArrayList

/**
 * Log console 的适配器
 */
class LogAdapter(private var context: Context) : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {

    /**
     * Owned by the adapter; setMessages copies entries in, so later changes to the caller's list
     * are not seen until setMessages is called again.
     */
    private val messages = ArrayList<ConsoleMessage>()
    /**
     * Any value outside 0 to 4 hides every row, because no branch below matches it.
     */
    private var filterLevel = 0  // 0:全部 1:log 2:tip 3:warning 4:error

    /**
     * 设置 ConsoleMessage 列表
     */
    fun setMessages(list: ArrayList<ConsoleMessage>?) {
        // Clearing first means a null or empty argument leaves the list empty rather than keeping
        // the old messages.
        messages.clear()
        if (list != null && list.size != 0) {
            messages.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * 设置过滤的等级
     */
    fun setFilterLevel(level: Int) {
        this.filterLevel = level
        notifyDataSetChanged()
    }

    /**
     * Inflating against the parent with attachToRoot false gives the row
     * RecyclerView.LayoutParams, which setVisible casts to.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LogViewHolder =
        LogViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.shop_core_item_log, viewGroup, false)
        )

    override fun onBindViewHolder(logViewHolder: LogViewHolder, position: Int) {
        val message = messages[position]
        var text = message.message()
        if (!message.sourceId().isNullOrEmpty()) {
            text += "\nsource: ${message.sourceId()}"
            if (message.lineNumber() > 0) text += "(${message.lineNumber()})"
        }

        logViewHolder.textView.text = text
        logViewHolder.iconView.setImageResource(R.drawable.shop_core_ic_copy)
        // The listener captures the text built in this bind, and each rebind replaces it.
        logViewHolder.iconView.setOnClickListener {
            if (!text.isNullOrEmpty()) {
                val clip = ClipData.newPlainText("text", text)
                // A null manager skips the copy, but the icon still switches to the check mark.
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                clipboardManager?.setPrimaryClip(clip)
                logViewHolder.iconView.setImageResource(R.drawable.shop_core_ic_check)
                // The check icon reverts to the copy icon after 500 ms.
                logViewHolder.iconView.postDelayed({
                    logViewHolder.iconView.setImageResource(R.drawable.shop_core_ic_copy)
                }, 500)
            }
        }

        var visible: Boolean
        // Each branch sets text, background and divider colours, then decides visibility. For
        // example, filterLevel 3 shows only WARNING rows, and 0 shows all rows.
        when (message.messageLevel()) {
            ConsoleMessage.MessageLevel.TIP -> {
                logViewHolder.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_info)
                )
                logViewHolder.textView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_white)
                )
                logViewHolder.lineView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_line)
                )
                visible = filterLevel == 0 || filterLevel == 2
            }
            ConsoleMessage.MessageLevel.WARNING -> {
                logViewHolder.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_warning_text)
                )
                logViewHolder.textView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_warning_bg)
                )
                logViewHolder.lineView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_warning_text)
                )
                visible = filterLevel == 0 || filterLevel == 3
            }
            ConsoleMessage.MessageLevel.ERROR -> {
                logViewHolder.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_error_text)
                )
                logViewHolder.textView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_error_bg)
                )
                logViewHolder.lineView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_log_error_bg)
                )
                visible = filterLevel == 0 || filterLevel == 4
            }
            ConsoleMessage.MessageLevel.LOG -> {
                logViewHolder.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.shop_core_text_color_title)
                )
                logViewHolder.textView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_white)
                )
                logViewHolder.lineView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_line)
                )
                visible = filterLevel == 0 || filterLevel == 1
            }
            else -> {
                logViewHolder.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.shop_core_text_color_title)
                )
                logViewHolder.textView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_white)
                )
                logViewHolder.lineView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.shop_core_line)
                )
                // Levels not handled above, such as DEBUG, appear only when filterLevel is 0.
                visible = filterLevel == 0
            }
        }
        logViewHolder.setVisible(visible)
    }

    /**
     * Includes rows hidden by the filter, which stay in the list at zero size.
     */
    override fun getItemCount(): Int = messages.size

    class LogViewHolder(logView: View) : RecyclerView.ViewHolder(logView) {
        var textView: TextView = itemView.findViewById(R.id.il_tv)
        var lineView: View = itemView.findViewById(R.id.il_line)
        var iconView: AppCompatImageView = itemView.findViewById(R.id.il_iv)

        /**
         * Zeroing the size collapses the row as well as hiding it. The visible branch restores
         * wrap-height, full-width size, so a holder recycled from a hidden row displays normally.
         */
        fun setVisible(isVisible: Boolean) {
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                params.width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }
            // Reassigning layoutParams requests a new layout, so the changed size takes effect.
            itemView.layoutParams = params
        }
    }
}

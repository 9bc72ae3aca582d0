package utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup by the tapped row that lists its action items, each with its icon and title. A tap on an
 * item calls the listener with the item's index and id, then closes the popup.
 */
public class QuickAction
{
    public interface OnActionItemClickListener
    {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout itemsLayout;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    public QuickAction(Context context)
    {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        window = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void addActionItem(final ActionItem item)
    {
        final int pos = itemsLayout.getChildCount();
        TextView itemView = new TextView(context);
        itemView.setText(item.title);
        itemView.setTextColor(Color.BLACK);
        itemView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        itemView.setCompoundDrawablePadding(16);
        itemView.setPadding(24, 16, 24, 16);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onItemClick(QuickAction.this, pos, item.actionId);
                }
                window.dismiss();
            }
        });
        itemsLayout.addView(itemView);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener)
    {
        this.listener = listener;
    }

    public void show(View anchor)
    {
        window.showAsDropDown(anchor);
    }
}

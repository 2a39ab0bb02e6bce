/*
 * Bottom navigation tab with an icon, a title, a count marker and a badge, inflated in the
 * constructor. setData colours the title and icon by selected state, using the skin manager's
 * theme colour when selected, and paints the count and badge backgrounds in that colour;
 * setBadgeText and setCountVisible then toggle the two markers.
 */
package com.dradator.shopcore.view;

import display.DensityUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dradator.shopcore.R;
import com.dradator.shopcore.manager.SkinManager;
import com.dradator.shopcore.model.TabModel;

/**
 * 底部导航按钮
 *
 */
public final class TabItemView extends ConstraintLayout {

    public TextView badgeView;
    public View countView;
    public ImageView iconView;
    public TextView titleView;

    public TabItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every other method reads these fields, so this must run before any of them.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.shop_core_v_tab_item, this);
        this.iconView = findViewById(R.id.vt_iv_icon);
        this.titleView = findViewById(R.id.vt_tv_title);
        this.countView = findViewById(R.id.vt_tv_count);
        this.badgeView = findViewById(R.id.vt_tv_badge);
    }

    public void setData(TabModel model) {
        // The first entry matches when state_selected is absent (negative attribute), the second
        // when it is present, so a selected tab shows its title in the theme colour.
        ColorStateList titleColors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_selected},
                }, new int[]{
                ContextCompat.getColor(getContext(), R.color.shop_core_text_color_title),
                SkinManager.getInstance().getThemeColor()
        });
        titleView.setTextColor(titleColors);

        // A string resource id wins over the plain name; with neither, the title is GONE so it
        // takes no room.
        if (model.getNameId() != 0) {
            titleView.setText(getResources().getText(model.getNameId()));
            titleView.setVisibility(VISIBLE);
        } else if (model.getName() != null && !model.getName().isEmpty()) {
            titleView.setText(model.getName());
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        int color = SkinManager.getInstance().getThemeColor();
        float radius = DensityUtil.dpToPx(getContext(), 8.0F);
        // The eight values are x and y radii for the four corners, giving an 8dp rounded
        // rectangle.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radiusArray);
        drawable.setColor(color);
        countView.setBackground(drawable);

        // Reuses the background defined by the layout and only recolours it, so the cast needs
        // that background to be a GradientDrawable.
        GradientDrawable badgeBackground = (GradientDrawable) badgeView.getBackground();
        badgeBackground.setColor(SkinManager.getInstance().getThemeColor());
        badgeView.setBackground(badgeBackground);

        // With an icon id of 0 or less, the icon view keeps whatever it showed before.
        if (model.getIcon() > 0) {
            StateListDrawable iconDrawable = new StateListDrawable();

            Drawable selectedDrawable = ContextCompat.getDrawable(getContext(), model.getIcon());
            // Each state gets its own mutated, wrapped copy, so tinting one does not recolour the
            // other.
            selectedDrawable = DrawableCompat.wrap(selectedDrawable.mutate());
            selectedDrawable.setTint(SkinManager.getInstance().getThemeColor());
            iconDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

            Drawable defaultDrawable = ContextCompat.getDrawable(getContext(), model.getIcon());
            defaultDrawable = DrawableCompat.wrap(defaultDrawable.mutate());
            defaultDrawable.setTint(ContextCompat.getColor(getContext(), R.color.shop_core_text_color_title));
            // The empty state set matches any state, so it is added after the selected entry;
            // added first, it would always win.
            iconDrawable.addState(new int[]{}, defaultDrawable);

            iconView.setImageDrawable(iconDrawable);
        }
    }

    public final void setBadgeText(String text) {
        if (TextUtils.isEmpty(text)) {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // when it appears.
            badgeView.setVisibility(INVISIBLE);
        } else {
            badgeView.setText(text);
            badgeView.setVisibility(VISIBLE);
        }
    }

    public final void setCountVisible(boolean visible) {
        countView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}

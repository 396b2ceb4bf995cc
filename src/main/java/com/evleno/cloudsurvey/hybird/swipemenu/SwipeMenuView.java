/*
 * Builds a horizontal row of clickable buttons, one per SwipeMenuItem, each with an optional icon
 * and title over the item's background. Buttons get ids 0, 1, 2… in order, and onClick passes the
 * id back as the item index. The summed item widths give the width that SwipeMenuLayout reserves.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 一行右侧的菜单按钮; 点击第 index 项交给 OnItemClick */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	public interface OnItemClick {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	protected final SwipeMenu menu;
	private int menuWidth;
	SwipeMenuLayout layout;
	OnItemClick onItemClick;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		this.menu = menu;
		int i = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			LinearLayout v = new LinearLayout(getContext());
			v.setOrientation(VERTICAL);
			v.setGravity(Gravity.CENTER);
			v.setBackground(item.getBackground());
			// The view id doubles as the item index that onClick reads.
			v.setId(i++);
			v.setOnClickListener(this);
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				v.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				// A title size of 0 or less falls back to 16, in the TextView default unit, sp.
				title.setTextSize(item.getTitleSize() > 0 ? item.getTitleSize() : 16);
				title.setTextColor(item.getTitleColor());
				title.setGravity(Gravity.CENTER);
				v.addView(title);
			}
			addView(v, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			// Items of width 0 add nothing, and a menu totalling 0 is never swiped by SwipeTouch.
			menuWidth += item.getWidth();
		}
	}

	public int getMenuWidth() { return menuWidth; }

	public void setOnItemClick(OnItemClick onItemClick) { this.onItemClick = onItemClick; }

	/** 所在行的位置 */
	public int getPosition() { return layout == null ? -1 : layout.getPosition(); }

	@Override
	public void onClick(View v) {
		if (onItemClick != null) onItemClick.onItemClick(this, menu, v.getId());
	}
}

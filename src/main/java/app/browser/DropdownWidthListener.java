/*
 * Keeps the SearchView's dropdown lined up with its anchor view x whenever a watched view is laid
 * out again. The width adds the dropdown background's left and right padding and an optional icon
 * offset to the anchor's width, minus view r's left padding. The horizontal offset depends on
 * layout direction.
 */
package app.browser;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import app.main.R;

public final class DropdownWidthListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public DropdownWidthListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View dropDownAnchor = searchView.x;
        // An anchor width of 0 or 1 leaves the dropdown untouched.
        if (dropDownAnchor.getWidth() > 1) {
            Resources resources = searchView.getContext().getResources();
            int paddingLeft = searchView.r.getPaddingLeft();
            Rect rect = new Rect();
            boolean isRtl = RtlHelper.isRtl(searchView);

            // 启用时加上下拉项图标宽度和文字左内边距
            int iconOffset = 0;
            if (searchView.Q) {
                int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);

                iconOffset = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) + dimensionPixelSize;
            }
            AutoCompleteTextView autoCompleteTextView = searchView.p;
            // Fills rect with the dropdown background drawable's padding.
            autoCompleteTextView.getDropDownBackground().getPadding(rect);
            // In right-to-left layout the offset is just -rect.left; otherwise with paddingLeft
            // 16, rect.left 8 and no icon it is 16-(8+0)=8.
            autoCompleteTextView.setDropDownHorizontalOffset(isRtl ? -rect.left : paddingLeft - (rect.left + iconOffset));
            // For example, an anchor of 300 with rect.left 8, rect.right 8, iconOffset 0 and
            // paddingLeft 16 gives 300+8+8+0-16=300.
            autoCompleteTextView.setDropDownWidth(((dropDownAnchor.getWidth() + rect.left) + rect.right) + iconOffset - paddingLeft);
        }
    }
}

/*
 * Builds one row of career text from layout_career_item and fills its text view with the given
 * description. Only the constructors that take a description inflate the layout. The one-argument
 * constructor leaves an empty LinearLayout.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class CareerItemView extends LinearLayout {

    public CareerItemView(Context context) {
        super(context);
    }

    public CareerItemView(Context context, String desc) {
        this(context, null, desc);
    }

    public CareerItemView(Context context, AttributeSet attrs, String desc) {
        this(context, attrs, 0, desc);
    }

    public CareerItemView(Context context, AttributeSet attrs, int defStyleAttr, String desc) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_career_item, this);
        TextView descView = findViewById(R.id.career_item_text);
        descView.setText(desc);
    }
}

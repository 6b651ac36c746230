/*
 * Builds a dialog from a fixed layout with a title area, a message or custom content area, and up
 * to three buttons whose background shapes depend on how many are shown. The one-argument
 * constructor sets the layout, looks up all views and sends clicks on all three buttons to
 * onClick. onClick forwards each click to the listener stored for that button, with index 0, 1 or
 * 2. The buildDialog and setButtons calls fill in title, message and buttons in one step and
 * return the dialog for chaining, while the setButtonN methods change a single button afterwards.
 * The content area can be replaced by an inflated layout or by a list of radio choices.
 */
package com.quarero.carnet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.carnet.m.main.avn.R;

import java.util.List;

public class TimaDialog
        extends Dialog
        implements View.OnClickListener {

    public Button firstButton;

    /**
     * Filled by setupButtons or setButton1 and read in onClick; while it is null, clicks on the
     * first button do nothing.
     */
    public OnClickListener firstListener;

    public LinearLayout bottomLayout;

    public View        bottomLine;
    public Context     context;
    public LinearLayout contentLayout;
    public LinearLayout rootLayout;
    public Button       secondButton;

    public OnClickListener secondListener;

    public Button thirdButton;

    public OnClickListener thirdListener;

    public View            titleLine;
    public LinearLayout    titleLayout;
    public TextView        titleView;
    public LinearLayout    topLayout;
    public TextView        messageView;

    /**
     * The dialog is made non-cancelable, so the back key does not close it. initViews has to run
     * before bindClickListeners because the latter uses the button fields it fills.
     */
    public TimaDialog(Context context) {
        super(context, R.style.dialogTheme);
        this.context = context;
        setContentView(R.layout.tima_dialog_generic);
        setCancelable(false);
        initViews();
        bindClickListeners();
    }

    /**
     * This constructor does not call initViews or bindClickListeners, so every view field stays
     * null. Methods that touch them need the caller to run those two methods first, with a layout
     * that holds the same ids.
     */
    public TimaDialog(Context context, int layoutResId) {
        super(context, R.style.dialogTheme);
        this.context = context;
        setContentView(layoutResId);
        setCancelable(false);
    }

    /**
     * Title and message are applied only when at least one of them is non-null. When both are
     * null, the whole top area is hidden and setTitle and setMessage are skipped. Buttons are
     * always laid out, so all-null button arguments hide the bottom area.
     */
    public final TimaDialog setButtons(CharSequence title, CharSequence message, CharSequence text1, OnClickListener listener1, CharSequence text2, OnClickListener listener2, CharSequence text3, OnClickListener listener3) {
        if (titleAndMessageIsExist(title, message)) {
            setTitle(title);
            setMessage(message);
        }
        setupButtons(text1, listener1, text2, listener2, text3, listener3);
        return this;
    }

    /**
     * With no buttons the bottom area is hidden. Since the dialog starts non-cancelable, it has to
     * be dismissed in code.
     */
    public TimaDialog buildDialog(String title, String message) {
        return setButtons(title, message, null, null, null, null, null, null);
    }

    public TimaDialog buildDialog(String title, String message, CharSequence text, OnClickListener listener) {
        return setButtons(title, message, text, listener, null, null, null, null);
    }

    public TimaDialog buildDialog(String title, String message, CharSequence text1, OnClickListener listener1, CharSequence text2, OnClickListener listener2) {
        return setButtons(title, message, text1, listener1, text2, listener2, null, null);
    }

    public TimaDialog buildDialog(String title, String message, CharSequence text1, OnClickListener listener1, CharSequence text2, OnClickListener listener2, CharSequence text3, OnClickListener listener3) {
        return setButtons(title, message, text1, listener1, text2, listener2, text3, listener3);
    }

    /**
     * A slot counts here only when both its text and its listener are non-null, whereas
     * setupButtons counts a slot when either one is set. Only the bottom area's visibility is
     * changed; the buttons themselves are left untouched.
     */
    public boolean buttonIsExist(CharSequence text1, OnClickListener listener1, CharSequence text2, OnClickListener listener2, CharSequence text3, OnClickListener listener3) {
        if ((text1 == null) || (listener1 == null)) {
            if ((text2 == null) || (listener2 == null)) {
                if ((text3 == null) || (listener3 == null)) {
                    bottomLayout.setVisibility(View.GONE);
                    return false;
                }
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * All three buttons share this dialog as their click handler, and onClick tells them apart by
     * view id.
     */
    public final void bindClickListeners() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    /**
     * Only rootLayout is guarded against a missing id. The title line is shown by default and can
     * be hidden later through setTitleLineVisibility.
     */
    public final void initViews() {
        rootLayout = findViewById(R.id.dialog_generic_layout_root);
        topLayout = findViewById(R.id.dialog_generic_layout_top);
        titleLayout = findViewById(R.id.dialog_generic_layout_title);
        titleView = findViewById(R.id.dialog_generic_htv_title);
        titleLine = findViewById(R.id.dialog_generic_view_titleline);
        contentLayout = findViewById(R.id.dialog_generic_layout_content);
        messageView = findViewById(R.id.dialog_generic_htv_message);
        bottomLine = findViewById(R.id.bottom_line);
        bottomLayout = findViewById(R.id.dialog_generic_layout_bottom);
        firstButton = findViewById(R.id.dialog_generic_btn_button1);
        secondButton = findViewById(R.id.dialog_generic_btn_button2);
        thirdButton = findViewById(R.id.dialog_generic_btn_button3);
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        setTitleLineVisibility(View.VISIBLE);
    }

    /**
     * The method counts the used slots, where a slot is used when its text or its listener is
     * non-null, and picks background shapes from that count. One button gets the single shape. Two
     * buttons get the left and right shapes in slot order. Three get left, middle and right. For
     * example, text1 and text3 set with slot two empty gives a count of 2: the first button gets
     * the left shape and the third the right shape.
     */
    public final void setupButtons(CharSequence text1, OnClickListener listener1, CharSequence text2, OnClickListener listener2, CharSequence text3, OnClickListener listener3) {

        int i = 0;
        if ((text1 != null) || (listener1 != null)) {
            i = 1;
        }
        if ((text2 != null) || (listener2 != null)) {
            i++;
        }
        if ((text3 != null) || (listener3 != null)) {
            i++;
        }
        // The divider line above the buttons follows the bottom area, so neither shows when no
        // slot is used.
        if (i > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        switch (i) {
            case 1:
                // All three buttons are hidden first so that only the one used slot ends up
                // visible.
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                if ((text1 != null) || (listener1 != null)) {
                    firstButton.setBackgroundResource(R.drawable.btn_sure_normal_new);
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(text1);
                    firstListener = listener1;
                } else if ((text2 != null) || (listener2 != null)) {
                    secondButton.setBackgroundResource(R.drawable.btn_sure_normal_new);
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(text2);
                    secondListener = listener2;
                } else if ((text3 != null) || (listener3 != null)) {
                    // The third button only gets its shape here; its visibility, text and listener
                    // are set by the check after the switch.
                    thirdButton.setBackgroundResource(R.drawable.btn_sure_normal_new);
                }
                break;
            case 2:
                /**
                 * 总：2
                 */
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                // i is reused as a flag that becomes 1 once the first button is shown. That flag
                // lets the second button choose the left shape when it comes first and the right
                // shape when it comes second.
                i = 0;

                if ((text1 != null) || (listener1 != null)) {
                    firstButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(text1);
                    firstListener = listener1;
                    i = 1;
                }

                if ((text2 != null) || (listener2 != null)) {
                    if (i == 0) {
                        secondButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                        secondButton.setVisibility(View.VISIBLE);
                        secondButton.setText(text2);
                        secondListener = listener2;
                    } else {
                        secondButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                        secondButton.setVisibility(View.VISIBLE);
                        secondButton.setText(text2);
                        secondListener = listener2;
                    }
                }
                if ((text3 != null) || (listener3 != null)) {
                    thirdButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                }

                break;
            case 3:
                // With all three slots used, the buttons are filled without further null checks.
                // The third button's text and listener again come from the block after the switch.
                firstButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(text1);
                firstListener = listener1;
                secondButton.setBackgroundResource(R.drawable.btn_middle_normal_new);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(text2);
                secondListener = listener2;
                thirdButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                break;
        }

        // This runs for every count, so it is the only place in this method where the third button
        // is made visible and gets its listener.
        if ((text3 != null) || (listener3 != null)) {
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setText(text3);
            thirdListener = listener3;
        }

    }

    /**
     * The clicked view's id is matched to a button, and the dialog plus the button index 0, 1 or 2
     * are passed to that button's listener. Nothing here dismisses the dialog, so a listener has
     * to do that itself.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_generic_btn_button1) {
            if (firstListener == null) {
                return;
            }
            firstListener.onClick(this, 0);
            return;
        }
        if (id == R.id.dialog_generic_btn_button2) {
            if (secondListener == null) {
                return;
            }
            secondListener.onClick(this, 1);
            return;
        }
        if (id == R.id.dialog_generic_btn_button3) {
            if (thirdListener == null) {
                return;
            }
            thirdListener.onClick(this, 2);
        }
    }

    /**
     * Unlike setupButtons, this needs both a text and a listener. If either is null, the button is
     * hidden and any earlier listener stays stored. It shows the bottom area but leaves the
     * divider line and the background shape as they were.
     */
    public void setButton1(CharSequence text, OnClickListener listener) {
        if ((text == null) || (listener == null)) {
            firstButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(text);
        firstListener = listener;
    }

    public void setButton1Background(int resId) {
        firstButton.setBackgroundResource(resId);
    }

    public void setButton1BackgroundResource(int resId) {
        firstButton.setBackgroundResource(resId);
    }

    public void setButton1Clickable(boolean clickable) {
        firstButton.setClickable(clickable);
    }

    public void setButton1Text(CharSequence text) {
        firstButton.setText(text);
    }

    /**
     * Follows the same rule as setButton1, for the second slot, which onClick reports as index 1.
     */
    public void setButton2(CharSequence text, OnClickListener listener) {
        if ((text == null) || (listener == null)) {
            secondButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(text);
        secondListener = listener;
    }

    public void setButton2Background(int resId) {
        secondButton.setBackgroundResource(resId);
    }

    public void setButton2Clickable(boolean clickable) {
        secondButton.setClickable(clickable);
    }

    public void setButton2Text(CharSequence text) {
        secondButton.setText(text);
    }

    /**
     * Follows the same rule as setButton1, for the third slot, which onClick reports as index 2.
     */
    public void setButton3(CharSequence text, OnClickListener listener) {
        if ((text == null) || (listener == null)) {
            thirdButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setText(text);
        thirdListener = listener;
    }

    public void setButton3Background(int resId) {
        thirdButton.setBackgroundResource(resId);
    }

    public void setButton3Clickable(boolean clickable) {
        thirdButton.setClickable(clickable);
    }

    public void setButton3Text(CharSequence text) {
        thirdButton.setText(text);
    }

    public void setContentGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * The size is read in scaled pixels (sp), as TextView.setTextSize(float) takes it.
     */
    public void setContentTextSize(float size) {
        messageView.setTextSize(size);
    }

    /**
     * The view is inflated without a parent, so the XML root's layout_* attributes are not applied
     * and contentLayout's default params are used. Anything already in the content area is
     * replaced.
     */
    public void setDialogContentView(int layoutResId) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view);
    }

    /**
     * This works like the overload above, except that the given params decide how the inflated
     * view is sized in the content area.
     */
    public void setDialogContentView(int layoutResId, LinearLayout.LayoutParams params) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view, params);
    }

    /**
     * A null message hides the whole content area, including any custom view placed there; an
     * empty string still shows it.
     */
    public void setMessage(CharSequence message) {
        if (message != null) {
            contentLayout.setVisibility(View.VISIBLE);
            messageView.setText(message);
            return;
        }
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * With a null or empty list, nothing is added and the content is left unchanged. Each radio
     * button's id is its list index, so the checked id maps back to a list position, and checkedIndex
     * marks the item that starts checked.
     */
    public void setSettingsDialogContentView(View contentView, RadioGroup radioGroup, List<String> items, int checkedIndex) {
        if ((items != null) && (items.size() >= 1)) {
            for (int i = 0; i < items.size(); i++) {
                // A fresh item layout is inflated for every entry. Its radio button is detached
                // from it because a view that already has a parent cannot be added to the radio
                // group.
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_radiobutton_item, null);
                RadioButton radioButton = itemLayout.findViewById(R.id.rb_item);
                itemLayout.removeView(radioButton);
                radioButton.setId(i);
                radioButton.setText(items.get(i));
                if (i == checkedIndex) {
                    radioButton.setChecked(true);
                }
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding);
                // Every item gets a top margin, and the last one also gets a bottom margin. With
                // three items, items 0 and 1 get top only and item 2 gets both; a single item gets
                // both.
                if ((items.size() != 1) && (i != items.size() - 1)) {
                    layoutParams.setMargins(0, margin, 0, 0);
                } else {
                    layoutParams.setMargins(0, margin, 0, margin);
                }
                radioGroup.addView(radioButton, layoutParams);
            }
            // The existing content is cleared only after the buttons are built, and only for a
            // non-empty list.
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(contentView);
        }
    }

    /**
     * A null title hides the title row. The line under the title is controlled separately through
     * setTitleLineVisibility.
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
            return;
        }
        titleLayout.setVisibility(View.GONE);
    }

    public void setTitleLineVisibility(int visibility) {
        titleLine.setVisibility(visibility);
    }

    /**
     * Returns false only when both title and message are null, and in that case it also hides the
     * top area.
     */
    public boolean titleAndMessageIsExist(CharSequence title, CharSequence message) {
        if ((title == null) && (message == null)) {
            topLayout.setVisibility(View.GONE);
            return false;
        }
        topLayout.setVisibility(View.VISIBLE);
        return true;
    }
}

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

/**
 * Non-cancelable dialog with an optional title, message or custom content, and up to three
 * buttons. Clicks go to the listener stored for each button.
 */
public class TimaDialog
        extends Dialog
        implements View.OnClickListener {

    public Button firstButton;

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

    public TimaDialog(Context paramContext) {
        super(paramContext, R.style.dialogTheme);
        context = paramContext;
        setContentView(R.layout.tima_dialog_generic);
        setCancelable(false);
        initViews();
        bindClickListeners();
    }

    /**
     * This constructor does not call initViews or bindClickListeners. The view fields stay null,
     * so methods that touch them fail with this constructor unless the fields are assigned first.
     */
    public TimaDialog(Context paramContext, int paramInt) {
        super(paramContext, R.style.dialogTheme);
        context = paramContext;
        setContentView(paramInt);
        setCancelable(false);
    }

    /**
     * Title and message are applied only when at least one of them is non-null. If both are null,
     * the top area is hidden and the earlier title and message views are left as they were.
     */
    public final TimaDialog setButtons(CharSequence s1, CharSequence s2, CharSequence s3, OnClickListener clickListener1, CharSequence s4, OnClickListener clickListener2, CharSequence s5, OnClickListener clickListener3) {
        if (titleAndMessageIsExist(s1, s2)) {
            setTitle(s1);
            setMessage(s2);
        }
        setupButtons(s3, clickListener1, s4, clickListener2, s5, clickListener3);
        return this;
    }

    public TimaDialog buildDialog(String paramString1, String paramString2) {
        return setButtons(paramString1, paramString2, null, null, null, null, null, null);
    }

    public TimaDialog buildDialog(String paramString1, String paramString2, CharSequence paramCharSequence, OnClickListener paramOnClickListener) {
        return setButtons(paramString1, paramString2, paramCharSequence, paramOnClickListener, null, null, null, null);
    }

    public TimaDialog buildDialog(String paramString1, String paramString2, CharSequence paramCharSequence1, OnClickListener paramOnClickListener1, CharSequence paramCharSequence2, OnClickListener paramOnClickListener2) {
        return setButtons(paramString1, paramString2, paramCharSequence1, paramOnClickListener1, paramCharSequence2, paramOnClickListener2, null, null);
    }

    public TimaDialog buildDialog(String paramString1, String paramString2, CharSequence paramCharSequence1, OnClickListener paramOnClickListener1, CharSequence paramCharSequence2, OnClickListener paramOnClickListener2, CharSequence paramCharSequence3, OnClickListener paramOnClickListener3) {
        return setButtons(paramString1, paramString2, paramCharSequence1, paramOnClickListener1, paramCharSequence2, paramOnClickListener2, paramCharSequence3, paramOnClickListener3);
    }

    /**
     * Returns true if at least one button has both text and a listener. It also sets whether the
     * bottom bar is visible.
     */
    public boolean buttonIsExist(CharSequence paramCharSequence1, OnClickListener paramOnClickListener1, CharSequence paramCharSequence2, OnClickListener paramOnClickListener2, CharSequence paramCharSequence3, OnClickListener paramOnClickListener3) {
        if ((paramCharSequence1 == null) || (paramOnClickListener1 == null)) {
            if ((paramCharSequence2 == null) || (paramOnClickListener2 == null)) {
                if ((paramCharSequence3 == null) || (paramOnClickListener3 == null)) {
                    bottomLayout.setVisibility(View.GONE);
                    return false;
                }
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        return true;
    }

    public final void bindClickListeners() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    public final void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
        topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
        titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
        titleView = (TextView) findViewById(R.id.dialog_generic_htv_title);
        titleLine = findViewById(R.id.dialog_generic_view_titleline);
        contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
        messageView = (TextView) findViewById(R.id.dialog_generic_htv_message);
        bottomLine = findViewById(R.id.bottom_line);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
        firstButton = (Button) findViewById(R.id.dialog_generic_btn_button1);
        secondButton = (Button) findViewById(R.id.dialog_generic_btn_button2);
        thirdButton = (Button) findViewById(R.id.dialog_generic_btn_button3);
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        setTitleLineVisibility(View.VISIBLE);
    }

    /**
     * A button counts as present when its text or its listener is non-null. The count of present
     * buttons picks the background set: one button gets the "sure" background, two get left and
     * right, three get left, middle and right.
     */
    public final void setupButtons(CharSequence paramCharSequence1, OnClickListener paramOnClickListener1, CharSequence paramCharSequence2, OnClickListener paramOnClickListener2, CharSequence paramCharSequence3, OnClickListener paramOnClickListener3) {

        int i = 0;
        if ((paramCharSequence1 != null) || (paramOnClickListener1 != null)) {
            i = 1;
        }
        if ((paramCharSequence2 != null) || (paramOnClickListener2 != null)) {
            i++;
        }
        if ((paramCharSequence3 != null) || (paramOnClickListener3 != null)) {
            i++;
        }
        if (i > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        // With a count of zero, no case matches and the earlier button state is left unchanged
        // apart from the hidden bottom bar.
        switch (i) {
            case 1:
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                if ((paramCharSequence1 != null) || (paramOnClickListener1 != null)) {
                    firstButton.setBackgroundResource(R.drawable.btn_sure_normal_new);
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(paramCharSequence1);
                    firstListener = paramOnClickListener1;
                } else if ((paramCharSequence2 != null) || (paramOnClickListener2 != null)) {
                    secondButton.setBackgroundResource(R.drawable.btn_sure_normal_new);
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(paramCharSequence2);
                    secondListener = paramOnClickListener2;
                } else if ((paramCharSequence3 != null) || (paramOnClickListener3 != null)) {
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
                // i now records only whether the first button is shown. This decides whether the
                // second button sits on the left or on the right.
                i = 0;

                if ((paramCharSequence1 != null) || (paramOnClickListener1 != null)) {
                    firstButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(paramCharSequence1);
                    firstListener = paramOnClickListener1;
                    i = 1;
                }

                if ((paramCharSequence2 != null) || (paramOnClickListener2 != null)) {
                    if (i == 0) {
                        secondButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                        secondButton.setVisibility(View.VISIBLE);
                        secondButton.setText(paramCharSequence2);
                        secondListener = paramOnClickListener2;
                    } else {
                        secondButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                        secondButton.setVisibility(View.VISIBLE);
                        secondButton.setText(paramCharSequence2);
                        secondListener = paramOnClickListener2;
                    }
                }
                if ((paramCharSequence3 != null) || (paramOnClickListener3 != null)) {
                    thirdButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                }

                break;
            case 3:
                firstButton.setBackgroundResource(R.drawable.btn_left_normal_new);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(paramCharSequence1);
                firstListener = paramOnClickListener1;
                secondButton.setBackgroundResource(R.drawable.btn_middle_normal_new);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(paramCharSequence2);
                secondListener = paramOnClickListener2;
                thirdButton.setBackgroundResource(R.drawable.btn_right_normal_new);
                break;
        }

        // The third button's visibility, text and listener are applied here for every count, so
        // the cases above only choose its background.
        if ((paramCharSequence3 != null) || (paramOnClickListener3 != null)) {
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setText(paramCharSequence3);
            thirdListener = paramOnClickListener3;
        }

    }

    /**
     * Listeners receive 0, 1 or 2 as the button index. A button without a listener does nothing,
     * and the dialog is never dismissed here.
     */
    public void onClick(View paramView) {
        int i = paramView.getId();
        if (i == R.id.dialog_generic_btn_button1) {
            if (firstListener == null) {
                return;
            }
            firstListener.onClick(this, 0);
            return;
        }
        if (i == R.id.dialog_generic_btn_button2) {
            if (secondListener == null) {
                return;
            }
            secondListener.onClick(this, 1);
            return;
        }
        if (i == R.id.dialog_generic_btn_button3) {
            if (thirdListener == null) {
                return;
            }
            thirdListener.onClick(this, 2);
        }
    }

    /**
     * Both text and listener are required. Otherwise the button is only hidden and its stored
     * listener is kept.
     */
    public void setButton1(CharSequence paramCharSequence, OnClickListener paramOnClickListener) {
        if ((paramCharSequence == null) || (paramOnClickListener == null)) {
            firstButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(LinearLayout.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(paramCharSequence);
        firstListener = paramOnClickListener;
    }

    public void setButton1Background(int paramInt) {
        firstButton.setBackgroundResource(paramInt);
    }

    public void setButton1BackgroundResource(int paramInt) {
        firstButton.setBackgroundResource(paramInt);
    }

    public void setButton1Clickable(boolean paramBoolean) {
        firstButton.setClickable(paramBoolean);
    }

    public void setButton1Text(CharSequence paramCharSequence) {
        firstButton.setText(paramCharSequence);
    }

    public void setButton2(CharSequence paramCharSequence, OnClickListener paramOnClickListener) {
        if ((paramCharSequence == null) || (paramOnClickListener == null)) {
            secondButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(paramCharSequence);
        secondListener = paramOnClickListener;
    }

    public void setButton2Background(int paramInt) {
        secondButton.setBackgroundResource(paramInt);
    }

    public void setButton2Clickable(boolean paramBoolean) {
        secondButton.setClickable(paramBoolean);
    }

    public void setButton2Text(CharSequence paramCharSequence) {
        secondButton.setText(paramCharSequence);
    }

    public void setButton3(CharSequence paramCharSequence, OnClickListener paramOnClickListener) {
        if ((paramCharSequence == null) || (paramOnClickListener == null)) {
            thirdButton.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setText(paramCharSequence);
        thirdListener = paramOnClickListener;
    }

    public void setButton3Background(int paramInt) {
        thirdButton.setBackgroundResource(paramInt);
    }

    public void setButton3Clickable(boolean paramBoolean) {
        thirdButton.setClickable(paramBoolean);
    }

    public void setButton3Text(CharSequence paramCharSequence) {
        thirdButton.setText(paramCharSequence);
    }

    public void setContentGravity(int paramInt) {
        messageView.setGravity(paramInt);
    }

    public void setContentTextSize(float paramFloat) {
        messageView.setTextSize(paramFloat);
    }

    /**
     * This replaces any earlier content. Because the view is inflated without a parent, the
     * layout_ attributes of its root are not applied.
     */
    public void setDialogContentView(int paramInt) {
        View localView = LayoutInflater.from(context).inflate(paramInt, null);
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(localView);
    }

    /**
     * Same as above, but the given params take the place of the root's own layout_ attributes.
     */
    public void setDialogContentView(int paramInt, LinearLayout.LayoutParams paramLayoutParams) {
        View localView = LayoutInflater.from(context).inflate(paramInt, null);
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(localView, paramLayoutParams);
    }

    /**
     * A null message hides the whole content area, including any custom content view.
     */
    public void setMessage(CharSequence paramCharSequence) {
        if (paramCharSequence != null) {
            contentLayout.setVisibility(View.VISIBLE);
            messageView.setText(paramCharSequence);
            return;
        }
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * With a null or empty list, nothing is added and the content is left unchanged. Each radio
     * button's id is its list index, so the checked id maps back to a list position, and paramInt
     * marks the item that starts checked.
     */
    public void setSettingsDialogContentView(View paramView, RadioGroup paramRadioGroup, List<String> paramList, int paramInt) {
        if ((paramList != null) && (paramList.size() >= 1)) {
            for (int i = 0; i < paramList.size(); i++) {
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_radiobutton_item, null);
                RadioButton localRadioButton = (RadioButton) itemLayout.findViewById(R.id.rb_item);
                // The button is detached from its inflated wrapper because a view can have only
                // one parent before it is added to the group.
                itemLayout.removeView(localRadioButton);
                localRadioButton.setId(i);
                localRadioButton.setText(paramList.get(i));
                if (i == paramInt) {
                    localRadioButton.setChecked(true);
                }
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(-2, -2);
                int j = context.getResources().getDimensionPixelSize(R.dimen.dialog_item_padding);
                // Every item gets a top margin. The last item, which is also the only one in a
                // single-item list, gets a bottom margin as well.
                if ((paramList.size() != 1) && (i != paramList.size() - 1)) {
                    layoutParams.setMargins(0, j, 0, 0);
                } else {
                    layoutParams.setMargins(0, j, 0, j);
                }
                paramRadioGroup.addView(localRadioButton, layoutParams);
            }
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(paramView);
        }
    }

    /**
     * A null title hides the whole title area.
     */
    public void setTitle(CharSequence paramCharSequence) {
        if (paramCharSequence != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(paramCharSequence);
            return;
        }
        titleLayout.setVisibility(View.GONE);
    }

    public void setTitleLineVisibility(int paramInt) {
        titleLine.setVisibility(paramInt);
    }

    public boolean titleAndMessageIsExist(CharSequence paramCharSequence1, CharSequence paramCharSequence2) {
        if ((paramCharSequence1 == null) && (paramCharSequence2 == null)) {
            topLayout.setVisibility(android.view.View.GONE);
            return false;
        }
        topLayout.setVisibility(android.view.View.VISIBLE);
        return true;
    }
}

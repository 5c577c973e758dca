/*
 * Implements one Dialog subclass that takes several roles, chosen by the constructor used: a plain
 * message or confirm box, a date or time picker, a filter panel for diary entries, and an
 * edit/delete menu for one entry. Constructors only store state. onCreate inflates layout_dialog,
 * binds the views and sizes them from the screen width, then calls initPicker when isDatePicker is
 * set or initFilter when isFillter is true. Views exist only after show() has run onCreate, so
 * setters must come after show(). Clicks go through onClick(View) to the DialogOnClick listener
 * registered with onClick(DialogOnClick). Filter mode opens nested picker instances of this class
 * to choose its date range.
 */
package com.fensarex.diary.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.activity.EditActivity;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.adapter.EntryAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Suppresses the lint warning about SimpleDateFormat without an explicit Locale, so dateFormat
 * uses the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class CustomDialog extends Dialog implements View.OnClickListener{
    /**
     * These view fields stay null until onCreate binds them; tvViewDate and tvViewTime are bound
     * only in initPicker, for the matching picker mode.
     */
    public TextView tvTitle, tvText, tvEdit, tvDelete, tvViewDate, tvViewTime;
    public EditText etInput;
    public Button btPositive, btNegative;
    public ImageView icTitle;
    public LinearLayout layoutActionItem;
    /**
     * Entry key used by onEdit and onDelete; only the MainActivity constructor sets it, so other
     * instances keep 0.
     */
    private long id;
    /**
     * Needed by onDelete to refresh the list after removal; null unless the MainActivity
     * constructor was used.
     */
    private MainActivity mainActivity;
    /**
     * isDatePicker has three states: null means no picker, true a date picker, false a time
     * picker; isFillter turns on filter mode.
     */
    private Boolean isDatePicker = null, isFillter = false;
    // Kiểm tra ngày tới ngày
    CheckBox checkIsDate;
    TextView tvDateFrom, tvDateTo; // Ngày từ ngày tới ngày trong dialog
    /**
     * When a nested picker is confirmed these fields are replaced, not changed in place, and then
     * refer to that picker's calendarBuf.
     */
    Calendar dateFrom, dateTo; // Khoảng ngày dùng để lọc
    Spinner spFilterCat, spFilterTag; // Spinner lọc theo danh mục và nhãn

    /**
     * Formats a zero-padded day and month and a four-digit year, separated by slashes, for the
     * range labels.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * calendar is the caller's Calendar. calendarBuf holds the edited value returned by
     * getCalendar: a clone in date mode, a fresh current-time instance in time mode.
     */
    private Calendar calendar, calendarBuf;
    public LinearLayout layoutDatePicker, layoutTimePicker;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * Stays null until onClick(DialogOnClick) is called; while null every click in onClick(View)
     * is ignored.
     */
    public DialogOnClick dialogOnClick;


    // Lấy kết quả sau khi lọc
    public EntryAdapter getAdapterByFilter() {
        // Kiểm tra xem lọc có từ ngày tới ngày hay không?
        if (checkIsDate.isChecked()) {
            // Valid only on a shown filter-mode dialog. With the box checked, the range shown in
            // the two labels is passed; category and tag are the spinners' selected items as text,
            // so both spinners need a selection.
            return new EntryAdapter(getContext(), DiaryApplication.getEntryDao()
                    .filterEntryByCondition(DiaryApplication.getDb(), dateFrom, dateTo,
                    spFilterCat.getSelectedItem().toString(), spFilterTag.getSelectedItem().toString()));
        } else {
            // Unchecked: both date bounds are passed as null, and only category and tag are given.
            return new EntryAdapter(getContext(), DiaryApplication.getEntryDao()
                    .filterEntryByCondition(DiaryApplication.getDb(), null, null,
                            spFilterCat.getSelectedItem().toString(), spFilterTag.getSelectedItem().toString()));
        }
    }


    /**
     * Plain dialog: neither picker nor filter flag is set, so onCreate only binds the views;
     * onDelete uses it as its confirmation box.
     */
    public CustomDialog(Context activity) {
        super(activity);
    }

    // Contructor khởi tạo dialog chọn ngày hoặc giờ
    public CustomDialog(Context activity, Calendar dateFrom, Boolean iDatePicker) {
        super(activity);
        // Stores the caller's Calendar by reference; date mode clones it in initPicker before any
        // edit.
        this.isDatePicker = iDatePicker;
        this.calendar = dateFrom;
    }

    // Contructor khởi tạo data lọc theo ngày từ ngày tới ngày
    public CustomDialog(Context activity, Calendar dateFrom, Calendar dateTo) {
        super(activity);
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        // Makes onCreate call initFilter, which formats both dates right away, so neither may be
        // null.
        this.isFillter = true;
    }

    /**
     * Action-menu dialog for one entry; onEdit and onDelete use id and activity.
     */
    public CustomDialog(MainActivity activity, long id) {
        super(activity);
        this.id = id;
        this.mainActivity = activity;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * tvTitle is bound in onCreate, so this and the setters below work only after show().
     */
    public void setTitle(String sTitle) {
        tvTitle.setText(sTitle);
    }

    /**
     * Hides or shows the title icon together with the title text.
     */
    public void setVisiTitle(Boolean iTitle) {
        if (iTitle) {
            tvTitle.setVisibility(View.VISIBLE);
            icTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            icTitle.setVisibility(View.GONE);
        }
    }

    public void setIconTitle(int iTitle) {
        icTitle.setBackgroundResource(iTitle);
    }

    public TextView getTvText() {
        return tvText;
    }

    public void setText(String sText) {
        tvText.setText(sText);
    }

    public void setVisiText(Boolean isText) {
        if (isText) {
            tvText.setVisibility(View.VISIBLE);
        } else {
            tvText.setVisibility(View.GONE);
        }
    }

    public String getInput() {
        return etInput.getText().toString();
    }

    /**
     * onCreate rebinds etInput from the layout, so a replacement set before show() is overwritten.
     */
    public void setEtInput(EditText etInput) {
        this.etInput = etInput;
    }

    public void setVisiInput(Boolean isInput) {
        if (isInput) {
            etInput.setVisibility(View.VISIBLE);
        } else {
            etInput.setVisibility(View.GONE);
        }
    }

    public Button getBtNegative() {
        return btNegative;
    }

    public void setTextNegative(String sNegative) {
        btNegative.setText(sNegative);
    }

    public Button getBtPositive() {
        return btPositive;
    }

    public void setTextPositive(String sPositive) {
        btPositive.setText(sPositive);
    }

    public void setVisiPositive(Boolean isPositive) {
        if (isPositive) {
            btPositive.setVisibility(View.VISIBLE);
        } else {
            btPositive.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the row that holds the edit and delete items.
     */
    public void setVisiLnOption(Boolean isLn) {
        if (isLn) {
            layoutActionItem.setVisibility(View.VISIBLE);
        } else {
            layoutActionItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside does not dismiss the dialog, so it closes only through its buttons or
        // actions.
        this.setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_dialog);

        LinearLayout ln = (LinearLayout) this.findViewById(R.id.layout_dialog);
        // Applies Utils.overrideFonts to the whole dialog tree from its root layout.
        Utils.overrideFonts(ln);

        tvTitle = (TextView) this.findViewById(R.id.tv_dialog_title);
        icTitle = (ImageView) this.findViewById(R.id.dialog_icon_title);
        tvText = (TextView) this.findViewById(R.id.tv_dialog_text);
        etInput = (EditText) findViewById(R.id.et_dialog_input);
        btPositive = (Button) this.findViewById(R.id.bt_dialog_positive);
        btNegative = (Button) this.findViewById(R.id.bt_dialog_negative);
        tvEdit = (TextView) findViewById(R.id.tv_dialog_edit);
        tvEdit.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_dialog_delete);
        tvDelete.setOnClickListener(this);
        layoutActionItem = (LinearLayout) findViewById(R.id.layout_action_item);
        btPositive.setOnClickListener(this);
        btNegative.setOnClickListener(this);

        // Each button gets a quarter of the screen width and the title two thirds; on a 1080 px
        // screen: 270 px per button, 720 px title.
        btNegative.setWidth(DiaryApplication.metrics.widthPixels / 4);
        btPositive.setWidth(DiaryApplication.metrics.widthPixels / 4);
        tvTitle.setWidth(DiaryApplication.metrics.widthPixels * 4 / 6);

        // The picker check comes first, so a dialog is never both a picker and a filter; plain and
        // action-menu dialogs skip both branches.
        if (isDatePicker != null) {
            initPicker();
        } else if (isFillter) {
            initFilter();
        }
    }

    // Dialog chọn ngày hoặc giờ
    public void initPicker() {
        setVisiTitle(false);
        setVisiText(false);
        setTextPositive(getContext().getString(R.string.dialog_set));
        setTextNegative(getContext().getString(R.string.dialog_cancel));
        if (isDatePicker) {
            tvViewDate = (TextView) findViewById(R.id.dialog_tv_dp);
            datePicker = (DatePicker) findViewById(R.id.dialog_dp);
            layoutDatePicker = (LinearLayout) findViewById(R.id.layout_datePicker);
            layoutDatePicker.setVisibility(View.VISIBLE);
            // Edits go to a clone, so Cancel leaves the caller's Calendar unchanged; the caller
            // reads the result with getCalendar.
            calendarBuf = (Calendar) calendar.clone();
            // Header reads "<weekday>, <day> <month>, <year>", with weekday and month names from
            // Utils.splitCalendar.
            tvViewDate.setText(Utils.splitCalendar(calendar).getDayOfWeek() + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " "
                    + Utils.splitCalendar(calendar).getMonth() + ", " + calendar.get(Calendar.YEAR));

            // Calendar.MONTH and DatePicker both count months from 0, so the value passes with no
            // offset.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Each change writes to the buffer and redraws the header, so
                            // getCalendar always returns the latest choice.
                            calendarBuf.set(year, monthOfYear, dayOfMonth);
                            tvViewDate.setText(Utils.splitCalendar(calendarBuf).getDayOfWeek() + ", " + calendarBuf.get(Calendar.DAY_OF_MONTH) + " "
                                    + Utils.splitCalendar(calendarBuf).getMonth() + ", " + calendarBuf.get(Calendar.YEAR));
                        }
                    });
        } else {
            tvViewTime = (TextView) findViewById(R.id.dialog_tv_tp);
            timePicker = (TimePicker) findViewById(R.id.dialog_tp);
            layoutTimePicker = (LinearLayout) findViewById(R.id.layout_timePicker);
            layoutTimePicker.setVisibility(View.VISIBLE);
            // Time mode ignores the passed Calendar; callers read the chosen time with getTime and
            // can preset it with setTime.
            calendarBuf = Calendar.getInstance();
            tvViewTime.setText(getContext().getString(R.string.set_time));
        }
    }

    /**
     * Needs dateFrom and dateTo set by the filter constructor; both labels pass their clicks to
     * onClick(View) to open nested pickers.
     */
    public void initFilter() {
        // Mở layout có filter
        LinearLayout layoutFilter = (LinearLayout) findViewById(R.id.dialog_layout_filter);
        layoutFilter.setVisibility(View.VISIBLE);

        checkIsDate = (CheckBox) findViewById(R.id.dialog_filter_checkbox);
        final LinearLayout LnViewDate = (LinearLayout) findViewById(R.id.dialog_text_date_range);
        final TextView tvIsDate = (TextView) findViewById(R.id.dialog_text_range);
        tvDateFrom = (TextView) findViewById(R.id.dialog_filter_from);
        tvDateFrom.setText(dateFormat.format(dateFrom.getTime()));
        tvDateFrom.setOnClickListener(this);

        tvDateTo = (TextView) findViewById(R.id.dialog_filter_to);
        tvDateTo.setText(dateFormat.format(dateTo.getTime()));
        tvDateTo.setOnClickListener(this);

        spFilterCat = (Spinner) findViewById(R.id.dialog_filter_cat);
        spFilterTag = (Spinner) findViewById(R.id.dialog_filter_tag);
        spFilterCat.setAdapter(Utils.getAdapterCateDatabase(getContext()));
        spFilterTag.setAdapter(Utils.getAdapterTag(getContext()));

        // Hiện/ẩn khoảng ngày khi click checkbox
        checkIsDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the range row and hides the alternative text; unchecking
                // swaps them back.
                if (isChecked) {
                    LnViewDate.setVisibility(View.VISIBLE);
                    tvIsDate.setVisibility(View.GONE);
                } else {
                    LnViewDate.setVisibility(View.GONE);
                    tvIsDate.setVisibility(View.VISIBLE);
                }
            }
        });

        // Filter mode keeps the title but hides the message text; Apply is the positive action.
        setTitle(getContext().getString(R.string.dialog_filter));
        setIconTitle(R.mipmap.ic_action_search);
        setVisiText(false);
        setTextNegative(getContext().getString(R.string.dialog_close));
        setTextPositive(getContext().getString(R.string.apply));
    }

    /**
     * Null for plain, filter and action dialogs; set only once initPicker has run.
     */
    public Calendar getCalendar() {
        return calendarBuf;
    }

    /**
     * Returns "hour:minute" with no padding (hour 9, minute 5 gives "9:5"), or null when this is
     * not a time picker.
     */
    public String getTime() {
        String time = null;
        if (timePicker != null) {
            // getHour and getMinute exist from API level 23; older devices use the deprecated
            // getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                time = timePicker.getHour() + ":" + timePicker.getMinute();
            } else {
                time = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
            }
        }
        return time;
    }

    /**
     * Needs a shown time-mode dialog, because timePicker is bound only in initPicker.
     */
    public void setTime(int hour, int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Registers the listener that onClick(View) forwards to; edit, delete and the date labels also
     * stay inactive until this is called.
     */
    public void onClick(DialogOnClick dialogOnClick) {
        this.dialogOnClick = dialogOnClick;
    }

    @Override
    public void onClick(View v) {
        if (dialogOnClick != null) {
            switch (v.getId()) {
                case R.id.tv_dialog_edit:
                    onEdit();
                    break;

                case R.id.tv_dialog_delete:
                    onDelete();
                    break;

                case R.id.dialog_filter_from:
                    // Nested picker seeded with the current start date; the listener is set after
                    // show(), which is fine because it is read only when a button is clicked.
                    final CustomDialog getDateFrom = new CustomDialog(getContext(), dateFrom, true);
                    getDateFrom.show();
                    getDateFrom.onClick(new DialogOnClick() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                if (getDateFrom != null && getDateFrom.isShowing()) {
                                    getDateFrom.dismiss();
                                    // The label takes the chosen date, and dateFrom then refers to
                                    // the child's calendarBuf.
                                    tvDateFrom.setText(dateFormat.format(getDateFrom.getCalendar().getTime()));
                                    dateFrom = getDateFrom.getCalendar();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            try {
                                if (getDateFrom != null && getDateFrom.isShowing()) {
                                    getDateFrom.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case R.id.dialog_filter_to:
                    // Same flow as the start date, applied to the end label and dateTo.
                    final CustomDialog getDateTo = new CustomDialog(getContext(), dateTo, true);
                    getDateTo.show();
                    getDateTo.onClick(new DialogOnClick() {
                        @Override
                        public void onPositiveClick() {
                            try {
                                if (getDateTo != null && getDateTo.isShowing()) {
                                    getDateTo.dismiss();
                                    tvDateTo.setText(dateFormat.format(getDateTo.getCalendar().getTime()));
                                    dateTo = getDateTo.getCalendar();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            try {
                                if (getDateTo != null && getDateTo.isShowing()) {
                                    getDateTo.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case R.id.bt_dialog_positive:
                    // Positive and negative buttons only notify the listener; the caller must
                    // dismiss the dialog itself.
                    dialogOnClick.onPositiveClick();
                    break;

                case R.id.bt_dialog_negative:
                    dialogOnClick.onNegativeClick();
                    break;
            }
        }
    }

    /**
     * Closes the menu, then opens EditActivity with FLAG_ACTIVITY_CLEAR_TOP; errors are printed,
     * not thrown.
     */
    public void onEdit() {
        try {
            dismiss();
            Intent intent = new Intent(getContext(), EditActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // The receiver must read the same "entry_id" key.
            bundle.putLong("entry_id", id);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the menu, then asks for confirmation in a new plain dialog before deleting.
     */
    public void onDelete() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final CustomDialog confimDelete = new CustomDialog(getContext());
        // show() comes before the setters because the new dialog binds its views in onCreate.
        confimDelete.show();
        confimDelete.setTitle(getContext().getString(R.string.dialog_warning));
        confimDelete.setText(getContext().getString(R.string.dialog_delete_entry));
        confimDelete.setTextNegative(getContext().getString(R.string.dialog_no));
        confimDelete.setTextPositive(getContext().getString(R.string.dialog_yes));
        confimDelete.onClick(new DialogOnClick() {
            @Override
            public void onPositiveClick() {
                // Deletes by key, dismisses the box, sets DiaryApplication.isUpdated, then calls
                // mainActivity.onResume() directly to refresh the list.
                DiaryApplication.getEntryDao().deleteByKey(id);
                try {
                    if (confimDelete != null && confimDelete.isShowing()) {
                        confimDelete.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DiaryApplication.isUpdated = true;
                mainActivity.onResume();
            }

            @Override
            public void onNegativeClick() {
                try {
                    if (confimDelete != null && confimDelete.isShowing()) {
                        confimDelete.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Two-button callback contract used by every mode of this dialog.
     */
    public interface DialogOnClick {
        void onPositiveClick();

        void onNegativeClick();
    }
}

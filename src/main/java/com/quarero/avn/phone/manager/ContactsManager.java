/*
 * Reads the device call log and contacts through the ContentResolver into lists of CallLogInfo and
 * ContactsInfo, matches a contact against a search keyword, and starts a phone call. Each query
 * method builds a fresh list and closes its cursor in finally. On any exception it prints the
 * stack trace and returns the rows it had already added. getContacts reads one row per contact and
 * calls getContactNumbers once for each, while getPhoneContacts reads phone rows in a single
 * query. No method here writes the static contactsInfos and callLogInfos lists.
 */
package com.quarero.avn.phone.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.avn.phone.bean.CallLogInfo;
import com.quarero.avn.phone.bean.ContactsInfo;
import com.quarero.avn.phone.utils.CharUtil;
import com.quarero.avn.phone.utils.PinYin;
import com.quarero.avn.phone.utils.UnicodeGBK2Alpha;
import com.quarero.carnet.m.main.avn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsManager {

    public static final String TAG = "ContactsManager";

    public static List<ContactsInfo> contactsInfos = new ArrayList<>();
    public static List<CallLogInfo> callLogInfos = new ArrayList<>();

    /**
     * Returns at most 50 calls in the provider's default order, newest first. Each call gets a
     * formatted time and a display name that falls back to the number and then to the not_known
     * string.
     */
    @SuppressLint("MissingPermission")
    public static List<CallLogInfo> getCallLogs(Context context) {
        List<CallLogInfo> tempList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection reads every column, and the row count is capped in the loop rather
            // than by the query.
            cursor =  context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                int curr = 0;
                do {
                    // 通话的号码
                    String callNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // TYPE is read as a string and parsed, so a null or non-numeric value throws
                    // and the catch below returns only the rows gathered so far.
                    int callType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                    CallLogInfo.CallType type = null;
                    // Only incoming, outgoing and missed get their own value; any other provider
                    // type, such as rejected or voicemail, maps to other.
                    switch (callType) {
                        case CallLog.Calls.INCOMING_TYPE:
                            type = CallLogInfo.CallType.incoming;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            type = CallLogInfo.CallType.outgoing;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            type = CallLogInfo.CallType.missed;
                            break;
                        default:
                            type = CallLogInfo.CallType.other;
                            break;
                    }
                    // 通话时间
                    String time = (new SimpleDateFormat("yyyy/MM/dd E HH:mm",
                            Locale.getDefault()).format(new Date(Long.parseLong(cursor.getString(cursor
                            .getColumnIndexOrThrow(CallLog.Calls.DATE))))));

                    // CACHED_NAME is the name the provider stored for the call. When it is blank
                    // the number is shown instead, and when both are blank the localized not_known
                    // string is used.
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                    if (name == null || name.length() == 0) {
                        if (callNumber == null || callNumber.length() == 0) {
                            name = context.getString(R.string.not_known);
                        } else {
                            name = callNumber;
                        }
                    }

                    // 通话时长
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                    CallLogInfo info = new CallLogInfo();
                    info.callNumber = callNumber;
                    info.callTime = time;
                    info.callType = type;
                    info.personName = name;
                    tempList.add(info);
                    // curr counts rows already added, so the break after the fiftieth add ends the
                    // loop before moveToNext. A log of 30 calls returns all 30; a log of 80
                    // returns the first 50.
                    curr++;
                    if(curr >= 50){
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Callers cannot tell a failed read from a short or empty log.
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return tempList;
    }


    /**
     * API获取联系人模式
     */
    public static List<ContactsInfo> getContacts(Context context) {
        // Builds one ContactsInfo per contact, in SORT_KEY_PRIMARY order, and keeps only contacts
        // that have at least one phone number.
        List<ContactsInfo> tempList = new ArrayList<>();
        Cursor phonesCursor = null;
        try {
            // Only the id, display name and sort key are projected. Numbers come from a separate
            // getContactNumbers query for each contact, so N contacts cost N + 1 queries.
            phonesCursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.SORT_KEY_PRIMARY
                    },
                    null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
            if (phonesCursor != null && phonesCursor.moveToFirst()) {
                do {
                    long contactDataId = phonesCursor.getLong(phonesCursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = phonesCursor.getString(phonesCursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String sortKey = phonesCursor.getString(phonesCursor
                            .getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.personName = contactName;
                    // Stores the lower-case pinyin of the sort key, whereas getPhoneContacts keeps the
                    // raw sort key.
                    contactsInfo.sortKey = PinYin.getPinYin(sortKey);
                    // An empty list here, whether the contact has no phone rows or that lookup
                    // failed, drops the contact at the size check below.
                    contactsInfo.numbers = getContactNumbers(context, contactDataId);
                    Log.d(TAG,"getContacts name:"+contactName+" id:"+contactDataId+" sortKey:"+sortKey+" info.sortKey:"+contactsInfo.sortKey+" info.numbers.size():"+contactsInfo.numbers.size());
                    if(contactsInfo.numbers.size() > 0){
                        tempList.add(contactsInfo);
                    }
                } while (phonesCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
        }
        return tempList;
    }

    /**
     * 使用另一种方法获取通讯录数据
     */
    public static List<ContactsInfo> getPhoneContacts(Context context) {
        // Returns one ContactsInfo per phone row rather than per person. A contact with two
        // numbers appears twice, each entry holding a single number, and sortKey keeps the
        // provider's raw sort key.
        List<ContactsInfo> tempList = new ArrayList<>();
        Cursor phonesCursor = null;
        try {
            // One query over the phone data table replaces the per-contact lookups that
            // getContacts makes; rows come back ordered by sort key.
            phonesCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (phonesCursor != null && phonesCursor.moveToFirst()) {
                do {
                    // 取得联系人手机号
                    String contactPhone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // 取得联系人名字
                    String contactName = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String sortKey = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                    // CONTACT_ID is projected but read only for this log line.
                    Log.d(TAG,"getContacts name:"+contactName+" contact_phone:"+contactPhone+" sortKey:"+sortKey+" contact_id:"+phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.personName = contactName;
                    contactsInfo.sortKey = sortKey;
                    contactsInfo.numbers = new ArrayList<>();
                    contactsInfo.numbers.add(contactPhone);
                    tempList.add(contactsInfo);
                } while (phonesCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
        }
        return tempList;
    }

    /**
     * 应用内搜索联系人
     */
    public static boolean contains(ContactsInfo info, String keyword) {
        // Returns false when the name or keyword is null or empty. Otherwise it tries the matches
        // below in turn and returns true on the first hit.
        if (!TextUtils.isEmpty(info.personName) && !TextUtils.isEmpty(keyword)) {
            //去除空格
            String person = info.personName.replaceAll("\\s*", "");
            //判断搜索字符串是否都是中文
            if (CharUtil.isContainChinese(keyword)) {
                //都是中文完全匹配
                Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                // Pattern.quote treats the keyword as a literal, so characters such as '+' or '('
                // are not regex syntax; this is a case-insensitive substring test on the name with
                // its whitespace removed.
                Matcher matcher = pattern.matcher(person);
                if (matcher.find()) {
                    return true;
                }
            } else {
                //非全汉字
                //获取搜索字符串的拼音
                keyword = PinYin.getPinYin(keyword);
                //拼音完全匹配
                String simpleChar = UnicodeGBK2Alpha.getSimpleCharsOfString(person);
                // The keyword, now converted by PinYin.getPinYin, is looked for as a literal
                // anywhere in the string that UnicodeGBK2Alpha.getSimpleCharsOfString returns for
                // the name.
                Pattern pinyin = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pinyin.matcher(simpleChar);
                if (matcher.find()) {
                    return true;
                } else {
                    //首字母匹配
                    Pattern first = Pattern.compile(Pattern.quote(keyword.substring(0, 1)), Pattern.CASE_INSENSITIVE);
                    // Fallback: the whole keyword is searched in the full pinyin of the name only
                    // when the keyword's first character occurs in that same string.
                    Matcher firstmatcher = first.matcher(simpleChar);
                    if (firstmatcher.find()) {
                        pinyin = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                        matcher = pinyin.matcher(PinYin.getPinYin(person));
                        if (matcher.find()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the phone numbers stored for the given contact id, or an empty list when there are
     * none or the query fails.
     */
    public static List<String> getContactNumbers(Context context, long personId) {
        List<String> list = new ArrayList<>();
        Cursor phones = null;
        try {
            // DATA1 holds the number on phone data rows. The selection is built by concatenating
            // the numeric id, so no selection arguments are passed.
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Data.DATA1}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + personId, null, null);// 获取电话
            if (null != phones && phones.moveToFirst()) {
                do {
                    list.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                } while (phones.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return list;
    }



    /**
     * 拨打电话
     */
    @SuppressLint("MissingPermission")
    public static void callPhone(Context context, String num) {
        // ACTION_CALL places the call directly instead of opening a dialer. A missing permission
        // or a missing handler throws, and the catch only prints the trace, so the caller gets no
        // failure signal.
        try {
            // 用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lists BlobSecondVO entries as title and content rows and reports clicks on grouped rows back
 * through a Handler. A row's title is its group code G when that group is unambiguous, meaning
 * every item sharing G also has the same N. When the group is ambiguous, or G is empty, the title
 * is the item's own C text instead. Clicking a row with an unambiguous group and a non-empty V
 * passes the row position and the group code to the handler. getView and onClick are linked
 * through the holder kept in each row's tag, which records the bound position.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;

import java.util.ArrayList;

public class BlobSecondAdapter extends BaseAdapter implements OnClickListener {
    private Handler handler;
    private ArrayList<BlobSecondVO> details;
    private Context context;

    public BlobSecondAdapter(Context context, ArrayList<BlobSecondVO> details, Handler handler) {
        super();
        this.context = context;
        this.details = details;
        this.handler = handler;
    }

    /**
     * 是否存在分组编码相同但名称不同的项.
     *
     * @param groupcode 分组编码
     * @param name      编码字段显示名称
     */
    private boolean hasConflict(String groupcode, String name) {
        // Scans the whole list, so each call, and therefore each getView, is linear in the list
        // size. TextUtils.equals treats two nulls as equal, so a null N conflicts only with a
        // non-null one. Both callers rule out a null or empty groupcode first. For example, items
        // (G="A", N="x") and (G="A", N="y") conflict, so both rows show C.
        boolean flag = false;
        for (int i = 0; i < details.size(); i++) {
            String g = details.get(i).getG();
            String n = details.get(i).getN();
            if (groupcode.equals(g) && !TextUtils.equals(n, name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public ArrayList<BlobSecondVO> getDetails() {
        return details;
    }

    /**
     * Calls handleMessage directly rather than sendMessage. The handler code therefore runs
     * synchronously on the caller's thread, which for clicks is the UI thread, instead of being
     * queued.
     */
    public void sendValue(int position, String s) {
        Message msg = Message.obtain();
        msg.arg1 = position;
        msg.obj = s;
        handler.handleMessage(msg);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OverSurveyInfoDetailHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_blobsecond, null);
            holder = new OverSurveyInfoDetailHolder(view);
            view.setTag(holder);
        } else {
            holder = (OverSurveyInfoDetailHolder) view.getTag();
        }
        // Stored so that onClick, which receives only the view, can find the item bound to that
        // row.
        holder.position = position;

        BlobSecondVO BlobSecondVO = details.get(position);
        String groupCode = BlobSecondVO.getG();
        String nameCode = BlobSecondVO.getN();
        if (groupCode == null || groupCode.equals("")) {
            holder.titleText.setText(BlobSecondVO.getC());
        } else {
            if (hasConflict(groupCode, nameCode)) {
                holder.titleText.setText(BlobSecondVO.getC());
            } else {
                holder.titleText.setText(groupCode);
            }
        }

        if (BlobSecondVO.getS() != null && !BlobSecondVO.getS().equals("")) {
            holder.contentText.setText(BlobSecondVO.getS());
        } else {
            holder.contentText.setText("");
        }

        // The listener is set on the whole row view, whose tag is the holder that onClick casts.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        OverSurveyInfoDetailHolder holder = (OverSurveyInfoDetailHolder) view.getTag();

        BlobSecondVO BlobSecondVO = details.get(holder.position);
        String groupCode = BlobSecondVO.getG();
        String nameCode = BlobSecondVO.getN();

        // Uses the same grouping test as the title logic, so only rows titled with their group
        // code respond. For example, G="A" with consistent N values and V="1" sends (position,
        // "A"), while an empty V sends nothing.
        if (groupCode != null && !groupCode.equals("") && !hasConflict(groupCode, nameCode)) {

            String v = BlobSecondVO.getV();
            if (v != null && !v.equals("")) {
                sendValue(holder.position, groupCode);
            }
        }

    }

    private class OverSurveyInfoDetailHolder {
        View itemView;
        TextView titleText;
        TextView contentText;
        EditText editText;
        int position;

        public OverSurveyInfoDetailHolder(View itemView) {
            this.itemView = itemView;
            titleText = (TextView) this.itemView.findViewById(R.id.title);
            contentText = (TextView) this.itemView.findViewById(R.id.text);
            editText = (EditText) this.itemView.findViewById(R.id.edit);
        }
    }
}

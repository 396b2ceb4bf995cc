/*
 * Lists locally stored surveys whose embedded ToSurveyVO matches the typeCode passed to
 * newInstance, and lets the user filter them by typed text. Views are bound in onCreateView, and
 * the list is filled in onActivityCreated, which runs after them. Each survey gets a search key
 * built from its name and pinyin before the adapter is created. Text changes go to the adapter's
 * filter. A tap returns the chosen survey from the filtered list to a hosting CaseActivity.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.CaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.CaseLocalAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.PinyinUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CaseLocalFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {

    private Activity activity;
    private View rootView;
    private SurveyRepository service;

    LinearLayout emptyLayout;
    ListView listView;
    EditText searchInput;
    int typeCode;

    ArrayList<SurveyVO> surveys;
    CaseLocalAdapter adapter;

    /**
     * The type code travels in the arguments bundle, so it is restored with the fragment. onCreate
     * reads it back, defaulting to 0 if it is missing.
     */
    public static CaseLocalFragment newInstance(int typeCode) {
        Bundle args = new Bundle();
        args.putInt("typeCode", typeCode);
        CaseLocalFragment fragment = new CaseLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity, used for the adapter and for the CaseActivity hand-off.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = CoreManager.getInstance().getSurveyService();
        typeCode = getArguments().getInt("typeCode", 0);
    }

    /** 供 CaseLocalFragmentInvoker 回调 */
    static View createView(CaseLocalFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
        return fragment.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_case_local, container, false);
            bindViews();
        } else {
            // A cached view is detached from its old parent, since Android will not add a view
            // that still has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already bound when loadSurveys sets its adapter.
        loadSurveys();
    }

    private void loadSurveys() {
        // Rebuilds the list and adapter on every call, dropping any earlier filter state.
        surveys = new ArrayList<SurveyVO>();
        for (SurveyVO vo : service.getLocalSurveys()) {
            String surveyVO = vo.getToSurveyVOString();
            // Each survey carries its ToSurveyVO as a JSON string, which is parsed here only to
            // read the type code and names.
            ToSurveyVO toSurvey = new Gson().fromJson(surveyVO, ToSurveyVO.class);
            if (this.typeCode == toSurvey.getTypeCode()) {
                String py = PinyinUtils.toPinyinInitials(toSurvey.getNames());
                String pinyin = PinyinUtils.toPinyin(toSurvey.getNames());
                // The search key is the name, then its pinyin initials, then its full pinyin, all
                // joined, so the filter can match any of the three forms.
                vo.setPy(toSurvey.getNames() + py + pinyin);
                surveys.add(vo);
            }
        }
        adapter = new CaseLocalAdapter(activity, surveys);
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        listView = (ListView) rootView.findViewById(R.id.lv_case);
        searchInput = (EditText) rootView.findViewById(R.id.et_content);
        searchInput.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the filtered list, not surveys, so the position matches the rows currently
        // shown.
        SurveyVO vo = adapter.getFilteredCases().get(position);
        // Only a CaseActivity host receives the choice; any other host ignores the tap.
        if (activity instanceof CaseActivity) {
            ((CaseActivity)activity).finishWithSurvey(vo);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing before the adapter exists is ignored; every later change filters the full list
        // again.
        if (adapter != null) {
            adapter.filter(s.toString());
        }
    }
}

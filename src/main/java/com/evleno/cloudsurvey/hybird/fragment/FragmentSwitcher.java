/*
 * Keeps nine fixed fragments stacked in R.id.content and shows one at a time by hiding and showing
 * them through the FragmentManager, tracking the visible one by its tag. addAllFragments must run
 * first, because switchTo, showFirstFragment and getBusinessMessageListFragment all look fragments
 * up by tag. Each show or hide is committed as its own transaction.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evleno.cloudsurvey.hybird.R;

public class FragmentSwitcher {

	/**
	 * Parallel to fragmentTags: the fragment at index i is added under the tag at index i. Both
	 * arrays must keep the same order and length.
	 */
	private final Fragment[] fragments = new Fragment[] {
			new NewTaskFragment(),
			new SurveyingFragment(),
			new OverSurveyFragment(),
			new RevokedFragment(),
			new ItineraryTableFragment(),
			new BusinessMessageListFragment(),
			new NoteFragment(),
			new StatisticsFragment(),
			new SettingFragment(),
	};
	private final String[] fragmentTags = new String[] {
			"NewTaskFragment", // 新建任务
			"SurveyingFragment", // 正在勘测
			"OverSurveyFragment", // 完成勘测
			"RevokedFragment", // 打回
			"ItineraryTableFragment", // 行程表
			"BusinessMessageListFragment", // 系统消息
			"NoteFragment", // 便签
			"StatisticsFragment", // 统计
			"SettingFragment", // 设置
	};
	
	/**
	 * Final and zero, so NewTaskFragment is always the one left visible after adding and the one
	 * showFirstFragment shows.
	 */
	private final int currentIndex = 0;
	
	/**
	 * Starts as "NewTaskFragment", matching the fragment left visible by addAllFragments.
	 */
	public String currentTag = fragmentTags[currentIndex];
	
	FragmentManager fragmentManager;
	
	public FragmentSwitcher(FragmentManager fm) {
		fragmentManager = fm;
	}
	/**
	 * 获取系统消息碎片
	 */
	public BusinessMessageListFragment getBusinessMessageListFragment(){
		// Finds the fragment by the tag given in addAllFragments. The result is null until that
		// has run.
		BusinessMessageListFragment fragment = (BusinessMessageListFragment)fragmentManager.findFragmentByTag("BusinessMessageListFragment");
		return fragment;
	}
	
	/**
	 * Does nothing when the tag is already current. Otherwise it hides the old fragment, then
	 * shows the new one. The tag must be one of fragmentTags and already added.
	 */
	public void switchTo(String tag) {
		if (!tag.equals(currentTag)) {
			fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(currentTag)).commit();
			currentTag = tag;
			fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(currentTag)).commit();
		}
	}

	/**
	 * 添加所有碎片
	 */
	public void addAllFragments() {
		// Each fragment is added in its own transaction. Every one except index 0 is hidden in
		// that same transaction, so only the first is ever displayed.
		for (int i = 0; i < fragments.length; i++) {
			if (i == currentIndex) {
				fragmentManager.beginTransaction().add(R.id.content, fragments[i], fragmentTags[i]).commit();
			} else {
				fragmentManager.beginTransaction().add(R.id.content, fragments[i], fragmentTags[i]).hide(fragments[i]).commit();
			}
		}
	}
	
	/**
	 * 显示第一个碎片
	 */
	public void showFirstFragment() {
		// Re-applies the visibility rule by tag: shows index 0 and hides the rest. currentTag is
		// left unchanged.
		for (int i = 0; i < fragments.length; i++) {
			if (i == currentIndex) {
				fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(fragmentTags[i])).commit();
			} else {
				fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(fragmentTags[i])).commit();
			}
		}
	}
	

}

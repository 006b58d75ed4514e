/*
 * Shows one kind of experience list, education, work or training as chosen by the type argument,
 * with a trailing blank entry that acts as the add row. Tapping a row opens the matching editor
 * page for a result, and onActivityResult inserts or replaces the entry at the returned position.
 * The right title button toggles the adapter's edit mode, in which tapping a real row asks to
 * delete it. Both the left button and back call saveExperiences, which strips the blank row and
 * returns the rest to the host activity as an OK result.
 */
package com.valrodor.uzenith.module.profile.info.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.EducationExperience;
import com.valrodor.uzenith.data.model.TrainingExperience;
import com.valrodor.uzenith.data.model.WorkExperience;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class ExperienceCommonFragment extends TitleBarFragment {
    /**
     * Raw list from the arguments holding the type's model objects; the placeholder is appended to
     * it before it is handed to the adapter.
     */
    private List experiences;
    private String title;
    private RecyclerView listView;
    private ExperienceListAdapter adapter;
    /**
     * 1 is education, 2 work and 3 training; it picks the title, the placeholder class and the
     * editor page.
     */
    private int type;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = null;
        if (!getArguments().containsKey("type")) {
            finish();
            return view;
        }
        experiences = getArguments().getParcelableArrayList("experience");
        type = getArguments().getInt("type");
        // The flag is stored back into the arguments, so a later call of getContentView with the
        // same arguments skips appending another placeholder.
        boolean placeholderAdded = getArguments().getBoolean("placeholderAdded");
        getArguments().putBoolean("placeholderAdded", true);

        // A trailing empty entry serves as the "add new" item.
        switch (type) {
            case 1:
                title = getString(R.string.label_education_experience);
                if (!placeholderAdded) experiences.add(new EducationExperience());
                break;
            case 2:
                title = getString(R.string.label_work_experience);
                if (!placeholderAdded) experiences.add(new WorkExperience());
                break;
            case 3:
                title = getString(R.string.label_training_experience);
                if (!placeholderAdded) experiences.add(new TrainingExperience());
                break;
        }
        setTitle(title);
        setRightView(getString(R.string.label_del), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Each tap flips edit mode and swaps the label between label_del and
                // label_perfect.
                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    setRightView(R.string.label_del);
                } else {
                    adapter.setEditMode(true);
                    setRightView(R.string.label_perfect);
                }
            }
        });
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                saveExperiences();
            }
        });
        view = inflater.inflate(R.layout.layout_common_list, null);
        listView = (RecyclerView) $(view, R.id.common_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setBackgroundResource(R.color.main_background);
        adapter = new ExperienceListAdapter<>();
        listView.setAdapter(adapter);
        adapter.setItems(experiences);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Positions with no item are ignored.
                if (adapter.getItem(position) == null) return;
                switch (view.getId()) {
                    case R.id.experience_item_layout:
                        if (adapter.isEditMode() &&
                                position < adapter.getItems().size() - 1) {
                            DialogUtils.showTitledConfirmDialog(getActivity(),
                                    "是否删除该" + title + "信息?",
                                    getString(R.string.label_abort),
                                    getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // position was captured as final when the row was
                                            // tapped; confirming removes that index.
                                            adapter.getItems().remove(position);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            return;
                        }
                        if (type == 1) {
                            EducationExperience education = (EducationExperience) adapter.getItem(position);
                            Bundle bundle = new Bundle();
                            // The index travels to the editor and back in its result so
                            // onActivityResult knows where the entry belongs; the placeholder's
                            // index means a new entry.
                            bundle.putInt("position", position);
                            bundle.putParcelable("experience", education);
                            // Request codes 34, 51 and 68 mark education, work and training
                            // results and select the matching branch in onActivityResult.
                            PageNavigator.startSinglePageForResult(ExperienceCommonFragment.this, EducationExperienceFragment.class, bundle, 34);
                        } else if (type == 2) {
                            WorkExperience work = (WorkExperience) adapter.getItem(position);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putParcelable("experience", work);
                            PageNavigator.startSinglePageForResult(ExperienceCommonFragment.this, WorkExperienceFragment.class, bundle, 51);
                        } else if (type == 3) {
                            TrainingExperience train = (TrainingExperience) adapter.getItem(position);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putParcelable("experience", train);
                            PageNavigator.startSinglePageForResult(ExperienceCommonFragment.this, TrainingExperienceFragment.class, bundle, 68);
                        }
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK) return;
        int position = data.getIntExtra("position", -1);
        // Results without a position are ignored.
        if (position < 0) return;

        EducationExperience education;
        WorkExperience work;
        TrainingExperience train;
        switch (requestCode) {
            case 34:
                education = data.getParcelableExtra("experience");
                // A result for the placeholder's index is inserted before it, keeping the
                // placeholder last: with items [A, blank], position 1 gives [A, new, blank]. Any
                // other index replaces the entry there.
                if (adapter.getItem(position) == null || adapter.getItems().size() - 1 == position) {
                    adapter.getItems().add(position, education);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getItems().set(position, education);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 51:
                work = data.getParcelableExtra("experience");
                if (adapter.getItem(position) == null || adapter.getItems().size() - 1 == position) {
                    adapter.getItems().add(position, work);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getItems().set(position, work);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 68:
                train = data.getParcelableExtra("experience");
                if (adapter.getItem(position) == null || adapter.getItems().size() - 1 == position) {
                    adapter.getItems().add(position, train);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getItems().set(position, train);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always saves, which finishes the page, and passes on saveExperiences' false result.
        return saveExperiences();
    }

    private boolean saveExperiences() {
        List experiences = new ArrayList();
        // drop the trailing "add new" entry before returning the list
        adapter.getItems().remove(adapter.getItems().size() - 1);
        for (int index = 0; index < adapter.getItems().size(); index++) {
            experiences.add(adapter.getItems().get(index));
        }
        Intent intent = new Intent();
        // The copy is built as an ArrayList, so the cast needed by putParcelableArrayListExtra
        // holds.
        intent.putParcelableArrayListExtra("experience", (ArrayList) experiences);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
        return false;
    }

    @Override
    protected String getPageName() {
        return ExperienceCommonFragment.class.getSimpleName();
    }
}

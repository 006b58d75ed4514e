/*
 * Shows the personal detail records passed in the "detail" argument, lets the user edit each one,
 * and returns the edited list to the caller. getContentView builds the list and an item click
 * handler. Depending on the record type, that handler either opens a string picker in place or
 * starts a child page for result, putting the row position in its bundle. onActivityResult uses
 * the returned position to write the result into the same record object and then refreshes the
 * list. Back, from the title bar or onBackPressed, goes through saveDetailsAndFinish, which sends
 * all records back under the same "detail" key.
 */
package com.valrodor.uzenith.module.profile.info.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppEmplInfoResultDetail;
import com.valrodor.uzenith.data.model.EmergencyContact;
import com.valrodor.uzenith.data.model.PersonalInfoDetailRecord;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display and edit personal details
 */
public class PersonalInfoDetailFragment extends TitleBarFragment {
    private RecyclerView recyclerView;
    private List<PersonalInfoDetailRecord> records;
    private PersonalInfoDetailAdapter adapter;
    /**
     * Kept as a field so the picker callback reads the names built for the picker it belongs to.
     */
    private String[] detailNames;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater layoutInflater) {
        View view = null;
        // With a missing or empty list the page finishes and returns a null view, and no adapter
        // or handlers are created.
        records = getArguments().getParcelableArrayList("detail");

        if (records != null && records.size() > 0) {
            // The title bar back button saves the records instead of discarding them.
            setLeftViewListener(new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    saveDetailsAndFinish();
                }
            });

            setTitle(R.string.label_personal_info);
            view = layoutInflater.inflate(R.layout.layout_common_list, null);
            recyclerView = $(view, R.id.common_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new PersonalInfoDetailAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setItems(records);
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    final PersonalInfoDetailRecord record = (PersonalInfoDetailRecord) adapter.getItem(position);
                    // Records whose canClick is false ignore taps; a row locked by the type 22
                    // choice stays locked this way.
                    if (null == record || !record.canClick) {
                        return;
                    }
                    // Only clicks from the row's detail layout are handled, since that is the view
                    // the adapter attaches its listener to.
                    if (v.getId() == R.id.personal_detail_layout) {
                        switch (record.type) {
                            case 0:
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                            case 15:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                // For picker types, the names are built from record.data, and null
                                // or empty names become "" so the picker receives no null entries.
                                detailNames = new String[record.data.size()];
                                // 获得数据
                                for (int i = 0; i < detailNames.length; i++) {
                                    AppEmplInfoResultDetail detail = record.data.get(i);
                                    detailNames[i] = TextUtils.isEmpty(detail.name) ? "" : detail.name;
                                }
                                PickerDialogs.showStringPicker(getActivity(), detailNames, 0, record.data.size(), new PickerDialogs.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        // The chosen index is checked against the options. A valid
                                        // choice sets the record's content to that name and its id
                                        // to the matching option's id, marks the record complete
                                        // and redraws the list.
                                        if (which >= 0 && which < record.data.size()) {
                                            record.content = detailNames[which];
                                            // A type 22 record controls the record at adapter
                                            // position 23. Choosing the fixed string disables that
                                            // record and clears its content and completeness; any
                                            // other choice re-enables it and keeps its content.
                                            if (record.type == 22) {
                                                if (StringUtils.equalsNullSafe(record.content, "否")) {
                                                    ((PersonalInfoDetailRecord) adapter.getItem(23)).canClick = false;
                                                    ((PersonalInfoDetailRecord) adapter.getItem(23)).content = "";
                                                    ((PersonalInfoDetailRecord) adapter.getItem(23)).isPerfect = false;
                                                } else {
                                                    ((PersonalInfoDetailRecord) adapter.getItem(23)).canClick = true;
                                                }
                                            }
                                            record.isPerfect = true;
                                            record.id = record.data.get(which).id;
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                                break;
                            case 1:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                // Text types open WriteInfoFragment. The position comes back in
                                // the result so the record can be found again. Content is passed
                                // only when it is non-empty, so otherwise the editor starts blank.
                                Bundle data = new Bundle();
                                data.putInt("position", position);
                                data.putInt("type", record.type);
                                data.putString("title", record.name);
                                data.putBoolean("is_must", record.isMust);
                                if (!TextUtils.isEmpty(record.content)) {
                                    data.putString("input_content", record.content);
                                }
                                PageNavigator.startSinglePageForResult(PersonalInfoDetailFragment.this, WriteInfoFragment.class, data, 0x55);
                                break;
                            case 12:
                            case 14:
                                // Types 12 and 14 open IDcardFragment, passing the stored image
                                // map when there is one.
                                Bundle bundle12 = new Bundle();
                                bundle12.putInt("position", position);
                                bundle12.putInt("type", record.type);
                                bundle12.putString("title", record.name);
                                if (null != record.idcardMap) {
                                    bundle12.putSerializable("idcard", (Serializable) record.idcardMap);
                                }
                                PageNavigator.startSinglePageForResult(PersonalInfoDetailFragment.this, IDcardFragment.class, bundle12, 0x77);
                                break;
                            case 13:
                                // Type 13 opens EmergencyContactFragment, passing the current
                                // contact when there is one.
                                Bundle bundle13 = new Bundle();
                                bundle13.putInt("position", position);
                                bundle13.putString("title", record.name);
                                if (null != record.contact) {
                                    bundle13.putParcelable("contact", record.contact);
                                }
                                PageNavigator.startSinglePageForResult(PersonalInfoDetailFragment.this, EmergencyContactFragment.class, bundle13, 0x66);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        } else {
            finish();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with no data, leave the records unchanged.
        if (null == data || resultCode != Activity.RESULT_OK) {
            return;
        }
        // A missing position defaults to -1, which makes each case below skip its update.
        int recordPosition = data.getIntExtra("position", -1);
        switch (requestCode) {
            case 0x55:
                String inputContent = data.getStringExtra("input_content");
                if (recordPosition >= 0) {
                    PersonalInfoDetailRecord singleRecord = (PersonalInfoDetailRecord) adapter.getItems().get(recordPosition);
                    // Content is replaced even by an empty string, which the editor can return for
                    // optional fields.
                    singleRecord.content = inputContent;
                    // 类型10、11不做是否完整判断
                    if ((singleRecord.type != 10) && (singleRecord.type != 11)) {
                        singleRecord.isPerfect = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0x66:// 联系人返回
                if (recordPosition >= 0) {
                    EmergencyContact emergencyContact = data.getParcelableExtra("contact");
                    PersonalInfoDetailRecord singleRecord = (PersonalInfoDetailRecord) adapter.getItems().get(recordPosition);
                    // The contact is stored as returned, null included; the record's completeness
                    // is not changed here.
                    singleRecord.contact = emergencyContact;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0x77:// 身份证图片返回
                if (recordPosition >= 0) {
                    PersonalInfoDetailRecord recordSingle = (PersonalInfoDetailRecord) adapter.getItems().get(recordPosition);
                    Map<String, String> map = (HashMap<String, String>) data.getSerializableExtra("idcard");
                    //如果正反面任一项有则表示上传成功  否则 未上传
                    if (null != map && (!TextUtils.isEmpty(map.get("idcard_forward")) || !TextUtils.isEmpty(map.get("idcard_back")))) {
                        recordSingle.isPerfect = true;
                    } else {
                        recordSingle.isPerfect = false;
                    }
                    // The map is stored even when it is null, which replaces any images held
                    // before.
                    recordSingle.idcardMap = map;
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onBackPressed() {
        // saveDetailsAndFinish returns false whatever happens, and it finishes the page itself
        // when there are records.
        return saveDetailsAndFinish();
    }

    private boolean saveDetailsAndFinish() {
        // With no items nothing is saved and the page is not finished.
        if (adapter.getItems().size() > 0) {
            // The records are copied into a new ArrayList, which putParcelableArrayListExtra
            // requires.
            List<PersonalInfoDetailRecord> list = new ArrayList<>();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                list.add((PersonalInfoDetailRecord) adapter.getItems().get(i));
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("detail", (ArrayList) list);
            getActivity().setResult(Activity.RESULT_OK, data);
            finish();
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return "PersonalInfoDetailFragment";
    }
}

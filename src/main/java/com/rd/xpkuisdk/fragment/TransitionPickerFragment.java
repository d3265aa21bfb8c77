/*
 * Drives the transition-picking page of the editor. It shows a horizontal list of transition types
 * and a strip that alternates clip thumbnails with one transition slot between each neighbouring
 * pair of clips. Picking a slot or a type stores the type id for that slot in selectedTypes and
 * builds a Transition between the two clips around the slot. That Transition is kept in
 * appliedTransitions, and the trimmed clip pair plus the transition goes to the host for preview.
 * saveState copies the working maps into saved copies, onCreateView copies them back, and
 * getTransitions reads only the saved copy. Type id 0 opens MoreTransitionActivity, and its result
 * rebuilds both lists.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TransitionApng;
import com.rd.xpk.editor.transition.TransitionBlinkBlack;
import com.rd.xpk.editor.transition.TransitionBlinkWhite;
import com.rd.xpk.editor.transition.TransitionDown;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpk.editor.transition.TransitionOverlap;
import com.rd.xpk.editor.transition.TransitionRight;
import com.rd.xpk.editor.transition.TransitionUp;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.MoreTransitionActivity;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.adapter.SelectableItemList;
import com.rd.xpkuisdk.data.TransitionRepository;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.recorder.log.Logger;
import com.rd.xpkuisdk.model.DataStore;
import com.rd.xpkuisdk.model.EffectModel;
import com.rd.xpkuisdk.model.EffectRegistry;
import com.rd.xpkuisdk.model.ThumbnailItem;
import com.rd.xpkuisdk.model.TransitionInfo;
import com.rd.xpkuisdk.model.TransitionItem;
import com.rd.xpkuisdk.model.TransitionType;
import com.rd.xpkuisdk.model.TransitionTypeItem;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;
import com.rd.xpkuisdk.ui.PopupHelper;

import java.util.ArrayList;

/**
 * 转场选择界面
 */
public final class TransitionPickerFragment extends BaseFragment implements TransitionTypeItem.Callback {

    /**
     * The list is filled in key order from transitionTypes, whose ids run 0, 1, 2… without gaps,
     * so position k holds type id k. selectAt(id), get(id) and select(id) elsewhere rely on this
     * match.
     */
    SelectableItemList transitionAdapter = null; // fx转场type缩略图
    /**
     * Thumbnails sit at even positions and TransitionItems at odd positions, so slot k is at
     * position 2k-1. For example, three clips give thumbnail, slot 1, thumbnail, slot 2,
     * thumbnail: five items.
     */
    SelectableItemList mediaAdapter = null; // 媒体缩略图 （视频/图片）
    /**
     * Static, so every instance shares it, and each buildTransitionTypes call clears and refills
     * it. Several paths call valueAt with a type id; that equals get(id) only because the keys
     * have no gaps.
     */
    private static final SparseArray<TransitionType> transitionTypes = new SparseArray<>(); // 转场type 构造器
    private HorizontalListViewEx transitionList; // fx转场type缩略图显示列表
    private HorizontalListViewEx mediaList; // 媒体缩略图 （视频/图片）显示列表
    /**
     * Set in onAttach. It supplies the clip list and controls preview playback.
     */
    private EditorCallback2 host;
    /**
     * Reused by getTransitions, which clears and refills it on each call, so callers always
     * receive this same list instance.
     */
    private ArrayList<MediaObject> transitions = new ArrayList<>(); // 转场集合
    /**
     * Keyed by slot number k, which holds the transition between clip k-1 and clip k. The entry is
     * removed when a pick yields no Transition.
     */
    private SparseArray<Transition> appliedTransitions = new SparseArray<>(); // 特效
    /**
     * Written only by saveState, copied back in onCreateView, and read by getTransitions.
     */
    private SparseArray<Transition> savedTransitions = new SparseArray<>(); // save state of appliedTransitions
    private TextView countText; // 文件数TextView
    private TextView moreText; // 随机分配转场按钮
    /**
     * Reset to false in onAttach and set to true by any pick of a non-zero type. onDestroy reads
     * it to decide whether to reload playback.
     */
    private boolean needsRefresh = true; // 是否需要刷新的标志
    /**
     * Sent to the more-transitions screen under the extra "TransitionArtName".
     */
    private String lastTransitionName = "";

    /**
     * Maps slot number to type id. Created in onCreate if absent; the random button clears it.
     */
    SparseArray<Integer> selectedTypes = null; // 记录每个位置选中的转场
    private SparseArray<Integer> savedSelectedTypes = null; // 保存选择
    /**
     * Set by onActivityResult and consumed by the next onResume. After a result, onResume skips
     * its own restore because the lists were just rebuilt.
     */
    private boolean resultReceived = false;
    /**
     * Stays -1 until the first onPause stores the media selection index.
     */
    private int savedPosition = -1; // 保存选中的媒体位置
    public static void noop() {
    }
    @Override
    public  void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (EditorCallback2) activity;
        needsRefresh = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One 50dp edge converted to pixels is used for both thumbnail width and height, giving
        // square thumbnails.
        int width = DeviceInfo.dpToPx(50.0F);
        DataStore.init(getActivity());
        DataStore.setThumbnailSize(width, width);

        pageTag = getString(ResourceIds.StringRes.transition_title);
        // The maps are created only when absent, so a selection already held by this instance is
        // kept.
        if (selectedTypes == null) {
            selectedTypes = new SparseArray<>();
        }
        if (savedSelectedTypes == null) {
            savedSelectedTypes = new SparseArray<>();
        }

    }

    /**
     * Gives every slot a random type other than "more" and "none". It applies each through
     * applyTransition, which only updates titles and appliedTransitions. It then selects slot 1
     * and its type.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 随机为每个转场位置选择转场
            selectedTypes.clear();
            ArrayList<EffectModel> mList = mediaAdapter.getItems();
            int mSize = mList.size();
            // This is the last position in the type list, which is also the highest type id.
            int transitionTypesLen = transitionAdapter.size() - 1;
            int randomTransitionIndex = 0;
            int selectIndex = 1;//选择第一个
            // Only odd positions are slots. selectIndex counts slots from 1, so position 2k-1
            // pairs with slot k.
            for (int  i =1; i<mSize; i++){
                if (i%2 ==1){
                    TransitionItem item = (TransitionItem) mList.get(i);
                    // Worked example with 9 types (ids 0..8): transitionTypesLen is 8,
                    // Math.random()*7 floors to 0..6, and adding 2 gives 2..8. So id 0 ("more")
                    // and id 1 ("none") are never drawn.
                    randomTransitionIndex =(int) (Math.random()*(transitionTypesLen-1))+1+1;//跳过前两项（更多、无转场）
                    TransitionTypeItem typeItem = (TransitionTypeItem) transitionAdapter.get(randomTransitionIndex);
                    item.setTypeId(typeItem.getId());
                    item.setTypeName(typeItem.getInfo().getName());
                    selectedTypes.put(selectIndex, typeItem.getId());

                    // valueAt is given a type id here; this works because the keys are contiguous
                    // from 0.
                    applyTransition(selectIndex,transitionTypes.valueAt(typeItem.getId()));
                    selectIndex++;
                }
            }
            //选中第一个转场
            int id = selectedTypes.get(1);
            // The type id is used directly as the list position to highlight.
            transitionAdapter.selectAt(id);
            transitionAdapter.scrollToItem(transitionAdapter.get(id));
            mediaAdapter.select(1);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(ResourceIds.LayoutRes.fragment_transition, null);
        // Clone 保存的转场集合
        appliedTransitions.clear();
        // Restores the last saved state. Any picks made since the last saveState are dropped when
        // the view is rebuilt.
        for (int  i = 0; i< savedTransitions.size(); i++) {
            appliedTransitions.append(savedTransitions.keyAt(i), savedTransitions.valueAt(i));
        }

        selectedTypes.clear();
        for (int i = 0; i < savedSelectedTypes.size(); i++) {
            selectedTypes.append(savedSelectedTypes.keyAt(i), savedSelectedTypes.valueAt(i));
        }
        // build transition effect
        buildTransitionTypes();
        // 转场特效对应的缩略图
        LinearLayout layout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.transition_list_container);
        transitionList = (HorizontalListViewEx) rootView.findViewById(ResourceIds.IdRes.transition_list);
        transitionList.setContainer(layout);
        // The adapter is kept across view rebuilds, so it is cleared and refilled rather than
        // recreated.
        if (transitionAdapter == null) {
            transitionAdapter = new SelectableItemList();
        }
        // Clearing first prevents duplicate type items when the view is created again.
        transitionAdapter.clear();
        for (int  i = 0; i < transitionTypes.size(); i++) {
            TransitionType type = transitionTypes.valueAt(i);
            TransitionTypeItem typeItem = new TransitionTypeItem(getActivity(), type.getInfo(), type.getId(), this);
            transitionAdapter.add(typeItem);
        }
        transitionAdapter.attachPrimaryListeners();
        EffectRegistry.getInstance().registerTypeList(transitionAdapter);
        transitionList.setAdapter(transitionAdapter);
        countText = (TextView) rootView.findViewById(ResourceIds.IdRes.count_text);
        moreText = (TextView) rootView.findViewById(ResourceIds.IdRes.random_transition);
        //转场间的图片/视频
        mediaList = (HorizontalListViewEx) rootView.findViewById(ResourceIds.IdRes.media_list);
        LinearLayout mediaLayout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.media_list_container);
        mediaList.setContainer(mediaLayout);
        Boolean videoExists = false;
        if (mediaAdapter == null) {
            mediaAdapter = new SelectableItemList();
            videoExists = true;
        }
        mediaAdapter.clear();
        int index = 0;

        // primary thumbnail
        ImageObject firstImageObject = (ImageObject) host.getImageObjects().get(0);
        // Each host object is cast to ImageObject. The VideoObject check tells the thumbnail
        // whether the clip is a video. The first clip gets index 0.
        ThumbnailItem item = new ThumbnailItem(getActivity(), firstImageObject instanceof VideoObject, firstImageObject.getPath(), firstImageObject.getClipStart(), index, firstImageObject.getDuration());
        mediaAdapter.add(item);
        // The clip count drives both the loop below and the number shown in the count text. With a
        // single clip, no slots are added.
        int mediaLen = host.getImageObjects().size();
        // collect transition items
        for (int  i = 1; i < mediaLen; i++) {
            // index counts clips, so thumbnail i carries index i. The TransitionItem just before
            // it carries slot number i.
            index ++;
            TransitionItem transitionItem = new TransitionItem(getActivity(), ResourceIds.DrawableRes.transition_item, i, ResourceIds.StringRes.transition_none);
            mediaAdapter.add(transitionItem);
            // video thumbnail
            ImageObject imageObject = (ImageObject) host.getImageObjects().get(i);
            item = new ThumbnailItem(getActivity(), imageObject instanceof VideoObject, imageObject.getPath(), imageObject.getClipStart(), index, imageObject.getDuration());
            mediaAdapter.add(item);
        }
        mediaAdapter.attachSecondaryListeners();

        // While the tutorial is pending, a popup is anchored to position 1 (the first slot) after
        // one second. Clicking it marks the tutorial as shown.
        if (ContextHolder.isTutorialPending()) {
            // 新手引导：提示第一个转场
            mediaList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EffectModel item = mediaAdapter.get(1);
                    PopupHelper.show(item.getView(), false, 50, -0.5, new PopupHelper.ClickListener() {
                        @Override
                        public void onClick() {
                            ContextHolder.markTutorialShown();
                        }
                    }, ResourceIds.StringRes.transition_guide, 0.5);
                }
            }, 1000);

        }
        mediaAdapter.setSelectionListener(new SelectableItemList.SelectionListener() {
            @Override
            public void onSelected(int index) {
                // A negative index means nothing is selected, so nothing is changed.
                if (index < 0) {
                    // do nothing
                } else {
                    int typeId = 0;
                    // The index received here is a slot number; its TransitionItem is at position
                    // index*2-1.
                    Integer type = selectedTypes.get(index);
                    if (type != null) {
                        typeId = type.intValue();
                    } else {
                        // On the first visit to a slot with no stored type, it defaults to the
                        // type at position 1, "none" (id 1). The slot's item and selectedTypes are
                        // updated to match. If the first cast fails, typeId stays 0, and
                        // onTypeSelected(0) then opens the more-transitions screen.
                        try {
                            TransitionTypeItem typeItem = (TransitionTypeItem) transitionAdapter.get(1);
                            typeId = typeItem.getId();
                            TransitionItem item = (TransitionItem) mediaAdapter.get(index * 2 - 1);
                            item.setTypeId(typeId);
                            item.setTypeName(typeItem.getInfo().getName());
                            selectedTypes.put(index, typeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e.getMessage());
                        }
                    }
                    // Every selection, including one with an already stored type, rebuilds the
                    // preview through onTypeSelected.
                    onTypeSelected(typeId);
                }
            }
        });
        EffectRegistry.getInstance().registerItemList(mediaAdapter);
        mediaList.setAdapter(mediaAdapter);

        // 转场数量提示
        String msgText = getString(ResourceIds.StringRes.transition_count, mediaLen);
        // The count string is formatted with the clip count, and its parts are coloured by
        // position.
        SpannableStringBuilder spanText = new SpannableStringBuilder(msgText);
        ForegroundColorSpan yellow = new ForegroundColorSpan(getResources().getColor(ResourceIds.ColorRes.transition_count_text));
        ForegroundColorSpan white = new ForegroundColorSpan(getResources().getColor(ResourceIds.ColorRes.transition_count_number));
        // Character 0 gets the text colour. Characters from 1 up to the marker get the number
        // colour at 18dip. The marker through the end gets the text colour again.
        spanText.setSpan(yellow, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = msgText.indexOf(getString(ResourceIds.StringRes.transition_count_marker));
        spanText.setSpan(white, 1, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The true flag makes the size 18dip rather than 18 pixels.
        spanText.setSpan(new AbsoluteSizeSpan(18, true), 1, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(yellow, start, msgText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        countText.setText(spanText);

        moreText.setOnClickListener(moreClickListener);
        // 显示已选中的转场
        for (int k = 0; k < selectedTypes.size(); k++) {
            // Key i is a slot number, and its TransitionItem is at position 2i-1.
            int i = selectedTypes.keyAt(k);
            Integer type = selectedTypes.valueAt(k);
            TransitionType transitionType = transitionTypes.get(type);
            EffectModel effectItem = mediaAdapter.get(i * 2 - 1);
            if (effectItem != null) {
                if (effectItem instanceof TransitionItem) {
                    TransitionItem transitionItem = (TransitionItem) effectItem;
                    if (transitionItem != null) {
                        // A title resource of 0 means the type has no string resource, so its name
                        // string is shown instead.
                        if (transitionType.getInfo().getTitleRes() == 0) {
                            transitionItem.setTitle(transitionType.getInfo().getName());
                        } else {
                            transitionItem.setTitleRes(transitionType.getInfo().getTitleRes());
                        }
                        effectItem.setTypeId(type);
                    }
                }
            }
        }
        // show selection state after refresh
        transitionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later, after both lists are set. It highlights the type for slot 1,
                // or type 1 ("none") when slot 1 has no stored type, and selects slot 1 in the
                // media strip.
                int index = 1;
                int typeId = 1;
                if (selectedTypes.size() > 0) {
                    Integer type = selectedTypes.get(index, 1);
                    typeId = type.intValue();
                }
                // transition type
                transitionAdapter.scrollToItem(transitionAdapter.selectAt(typeId));
                // media object
                mediaAdapter.scrollToItem(mediaAdapter.selectAt(1));
            }
        }, 100);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read and cleared at once, so it affects only this one resume.
        boolean skipRestore = resultReceived;
        resultReceived = false;
        // Restoring needs an earlier onPause. On the very first resume the value is still -1, and
        // this block is skipped.
        if (savedPosition != -1) {
            if (!skipRestore) {
                mediaAdapter.scrollToItem(mediaAdapter.selectAt(savedPosition));
                // Each registered effect whose id is a slot with a stored type is treated as a
                // TransitionItem. Its stored type id and name are written back onto it.
                for (EffectModel item : EffectRegistry.getInstance().getEffects()) {
                    if (selectedTypes.get(item.getId()) != null) {
                        item.setTypeId(selectedTypes.get(item.getId()));
                        TransitionItem transitionItem = (TransitionItem) item;
                        int id = selectedTypes.get(item.getId());
                        if (transitionItem != null) {
                            // The type id is passed to valueAt, which again relies on the
                            // contiguous keys.
                            transitionItem.setTypeName(transitionTypes.valueAt(id).getInfo().getName());
                        }
                        // Only the slot that was selected before the pause has its type
                        // highlighted; every other slot's selection is reset.
                        if (item.getId() == savedPosition) {
                            transitionAdapter.scrollToItem(transitionAdapter.selectAt(id));
                        } else {
                            transitionItem.resetSelection();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume reads this index to restore the same selection.
        savedPosition = mediaAdapter.getSelectedIndex();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is reloaded and restarted only if a type was picked since attach.
        if (needsRefresh) {
            host.reloadPlayback(false);
            host.startPlayback();
        }
    }

    /**
     * 获取该 Fragment 的转场片段
     */
    public ArrayList<MediaObject> getTransitions() {
        transitions.clear();
        int savedLength = savedTransitions.size();
        // Before the first saveState, the result is empty. Transitions come out in the registry's
        // effect order, matched by each effect's id as the slot number. Effects with no saved
        // Transition are skipped.
        if (savedLength != 0) {
            for (EffectModel item : EffectRegistry.getInstance().getEffects()) {
                Transition transition = savedTransitions.get(item.getId());
                if (transition != null) {
                    transitions.add(transition);
                }
            }
        }
        return transitions;
    }

    // 保存横向媒体列表视图当前的状态
    public void saveState() {
        // Clone 转场特效
        savedTransitions.clear();
        // Copies map entries; both maps then refer to the same Transition objects.
        for (int  i = 0; i< appliedTransitions.size(); i++) {
            savedTransitions.append(appliedTransitions.keyAt(i), appliedTransitions.valueAt(i));
        }

        savedSelectedTypes.clear();
        for (int i = 0; i < selectedTypes.size(); i++) {
            savedSelectedTypes.append(selectedTypes.keyAt(i), selectedTypes.valueAt(i));
        }
    }


    /**
     * A linear search that returns the id of the first type whose non-empty name equals the given
     * name. Types with empty names are skipped. If no type matches, it returns 1, the "none" type.
     */
    private static int findTypeIdByName(String name) {
        int typeId = 1;
        int size = transitionTypes.size();
        for (int  i = 0; i < size; i++) {
            int id = transitionTypes.keyAt(i);
            TransitionType type = transitionTypes.get(id);
            String typeName = type.getInfo().getName();
            if (!TextUtils.isEmpty(typeName)) {
                if (TextUtils.equals(name, typeName)) {
                    typeId = type.getId();
                    break;
                }
            }
        }
        return typeId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // 从更多转场界面返回
        super.onActivityResult(requestCode, resultCode, data);
        // Set for any request code, so the next onResume skips its restore even after an unrelated
        // result.
        resultReceived = true;
        // 255 is the request code used when onTypeSelected opens the more-transitions screen.
        if(requestCode ==255){
            if (resultCode == Activity.RESULT_OK) {
                // The name of the type chosen on the other screen. It may be empty, in which case
                // a default is used below.
                String transName = data.getStringExtra("checkTransDes");

                // Keyed by list position, which equals the type id after the rebuild.
                SparseArray<String> typeNames = new SparseArray<>();

                // The types are rebuilt so the library entries are read again from
                // TransitionRepository.
                buildTransitionTypes();
                transitionAdapter.clear();
                for (int  i = 0; i < transitionTypes.size(); i++) {
                    TransitionType type = transitionTypes.valueAt(i);
                    TransitionTypeItem typeItem = new TransitionTypeItem(getActivity(), type.getInfo(), type.getId(), this);
                    transitionAdapter.add(typeItem);
                    typeNames.put(i, type.getInfo().getName());
                }
                transitionAdapter.attachPrimaryListeners();
                EffectRegistry.getInstance().registerTypeList(transitionAdapter);
                transitionList.setAdapter(transitionAdapter);

                int index;
                // Only odd positions hold TransitionItems.
                for (int  i = 1; i < mediaAdapter.size(); i++) {
                    if ((i & 1) != 0) {
                        // Converts a position to its slot number; for example, position 3 becomes
                        // slot 2.
                        index = (i - 1) / 2 + 1;
                        TransitionItem item = (TransitionItem) mediaAdapter.get(i);
                        String typeName = item.getTypeName();

                        // Library ids follow the repository list order, so each slot is re-matched
                        // by its stored type name rather than by its old id.
                        int typeIndex = -1;
                        for (int k = 0; k < typeNames.size(); k++) {
                            if (typeNames.get(k).equals(typeName)) {
                                typeIndex = k;
                                break;
                            }
                        }

                        // A slot whose type name no longer exists falls back to position 1
                        // ("none"). That fallback is applied through applyTransition.
                        if (typeIndex < 0) {
                            TransitionTypeItem typeItem = (TransitionTypeItem) transitionAdapter.get(1);
                            typeIndex = typeItem.getId();
                            item.setTypeId(typeIndex);
                            selectedTypes.put(index, typeIndex);

                            item.setTypeName(typeNames.get(1));
                            TransitionType type = transitionTypes.valueAt(typeIndex);
                            applyTransition(index, type);
                        } else {
                            TransitionTypeItem typeItem = (TransitionTypeItem) transitionAdapter.get(typeIndex);
                            typeIndex = typeItem.getId();
                            item.setTypeId(typeIndex);
                            selectedTypes.put(index, typeIndex);
                        }
                    }
                }
                mediaAdapter.attachSecondaryListeners();
                EffectRegistry.getInstance().registerItemList(mediaAdapter);
                mediaList.setAdapter(mediaAdapter);

                // The default 5 is the id given to the left push-in type in buildTransitionTypes.
                // A non-empty name is looked up instead, and an unmatched name yields 1.
                int id = 5;
                if (!TextUtils.isEmpty(transName)) {
                    id = findTypeIdByName(transName);
                }
                // The selected slot number k maps to its TransitionItem at position 2k-1.
                EffectModel item = mediaAdapter.get(mediaAdapter.getSelectedIndex() * 2 - 1);
                item.setTypeId(id);
                transitionAdapter.select(id);
                // onTypeSelected records the type and rebuilds the preview for the selected slot.
                onTypeSelected(id);

            }
        }

    }

    @Override
    public void onTypeSelected(int typeId) {
        // Id 0 is the "more" entry. It opens the other screen instead of applying a transition.
        if (0 == typeId) {
            // more transition
            Intent intent = new Intent(getActivity(), MoreTransitionActivity.class);
            intent.putExtra("TransitionArtName", lastTransitionName);
            // The activity starts the screen, so the result reaches this fragment's
            // onActivityResult only if the activity passes it on.
            getActivity().startActivityForResult(intent, 255);
            getActivity().overridePendingTransition(ResourceIds.AnimRes.enter, ResourceIds.AnimRes.exit);
        } else {

            // The selected index is a slot number k, which lies between clip k-1 and clip k; the
            // next two lines fetch that pair.
            selectedTypes.put(mediaAdapter.getSelectedIndex(), typeId);
            ImageObject firstObject = (ImageObject) host.getImageObjects().get(mediaAdapter.getSelectedIndex() - 1);
            ImageObject lastObject = (ImageObject) host.getImageObjects().get(mediaAdapter.getSelectedIndex());
            TransitionType type = transitionTypes.get(typeId);
            EffectModel item = mediaAdapter.getSelectedItem();
            if (item != null) {
                if (item instanceof TransitionItem) {
                    TransitionItem transitionItem = (TransitionItem) item;
                    if (transitionItem != null) {
                        // A title resource of 0 means the type has no string resource, so its name
                        // is shown as the slot title.
                        if (type.getInfo().getTitleRes() == 0) {
                            transitionItem.setTitle(type.getInfo().getName());
                        } else {
                            transitionItem.setTitleRes(type.getInfo().getTitleRes());
                        }
                    }
                }
            }
            Transition t = null;
            if(type != null) {
                t = type.createTransition(firstObject, lastObject, getActivity().getAssets());
                // Remembered so the more-transitions screen receives it on the next id-0 pick.
                lastTransitionName = type.getInfo().getName();
            }

            // Marks the page as changed, so onDestroy reloads and restarts playback.
            needsRefresh = true;
            if(needsRefresh == true) { // 如果转场有处理过，则需重新渲染这两段视频
                // The preview list holds the two trimmed copies, followed by the combined
                // transition when one exists.
                ArrayList<MediaObject> mediaObjects = new ArrayList<>();
                ImageObject f0 = (ImageObject) firstObject.copy();
                ImageObject f1 = (ImageObject) lastObject.copy();
                int len = 2000;
                mediaObjects.add(f0);
                mediaObjects.add(f1);
                if (null != t) {
                    // Overlap = transition duration + 300 ms, with 2000 ms when there is no
                    // transition. Example: a 1000 ms transition gives 1300. A first clip ending at
                    // 10000 is cut to 8700..10000, and a second starting at 0 is cut to 0..1300.
                    // Math.max keeps the start at or after the clip start for clips shorter than the overlap.
                    len = t.getDuration() + 300; // 重叠区的时长 = 转场时长 + 0.3 秒两段视频的重叠时长
                }
                // 在视频2段的前后各截一段时长来创建转场
                f0.setClipRange(Math.max(f0.getClipStart(), f0.getClipEnd() - len), f0.getClipEnd());
                // The second copy keeps only the first len ms after its clip start, capped at its
                // clip end.
                f1.setClipRange(f1.getClipStart(), Math.min(f1.getClipEnd(), len + f1.getClipStart()));
                if(t != null) {
                    // The Transition is stored per slot before its combined media object is added
                    // as the third list entry.
                    appliedTransitions.put(mediaAdapter.getSelectedIndex(), t);
                    mediaObjects.add(t.create(f0, f1));
                } else {
                    appliedTransitions.remove(mediaAdapter.getSelectedIndex());
                }
                // Only the two neighbouring clips and their transition are sent to the host, not
                // the whole timeline.
                host.applyMediaList(mediaObjects);
            }else {
                // 若没有转场变化, 则只需刷新预览界面
                if (t != null) {
                    appliedTransitions.put(mediaAdapter.getSelectedIndex(), t);
                } else {
                    appliedTransitions.remove(mediaAdapter.getSelectedIndex());
                }
                host.reloadPlayback(false);
            }
            host.startPlayback();
        }
    }

    /**
     * Used by the random button and by the result fallback. It sets the slot title and records or
     * removes the Transition for the slot, but sends nothing to the host.
     */
    private void applyTransition(int index, TransitionType type) {
        ImageObject firstObject = (ImageObject) host.getImageObjects().get(index - 1);
        ImageObject lastObject = (ImageObject) host.getImageObjects().get(index);
        EffectModel item = mediaAdapter.get(index * 2 - 1);
        if (item != null) {
            TransitionItem transitionItem = (TransitionItem) item;
            if (transitionItem != null) {
                if (type.getInfo().getTitleRes() == 0) {
                    transitionItem.setTitle(type.getInfo().getName());
                } else {
                    transitionItem.setTitleRes(type.getInfo().getTitleRes());
                }
            }
        }

        Transition t = type.createTransition(firstObject, lastObject, getActivity().getAssets());
        ImageObject f0 = (ImageObject) firstObject.copy();
        ImageObject f1 = (ImageObject) lastObject.copy();
        int len = 2000;
        if (null != t) {
            len = t.getDuration() + 300; // 重叠区的时长 = 转场时长 + 0.3 秒两段视频的重叠时长
        }
        // 在视频2段的前后各截一段时长来创建转场
        f0.setClipRange(Math.max(0, f0.getClipEnd() - len), f0.getClipEnd());
        f1.setClipRange(f1.getClipStart(), Math.min(f1.getClipEnd(), len + f1.getClipStart()));
        if(t != null) {
            appliedTransitions.put(index, t);
        } else {
            appliedTransitions.remove(index);
        }
    }

    /**
     * 组装该编辑界面的转场特效
     */
    private void buildTransitionTypes() {
        // Clears the static map shared by all instances before refilling it with ids 0 upward.
        transitionTypes.clear();
        // 第一个打开更多转场
        TransitionType t = new TransitionType(0, ResourceIds.DrawableRes.transition_more, ResourceIds.StringRes.transition_more) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, @SuppressWarnings("unused") int duration) {
                return null;
            }
        };
        transitionTypes.put(t.getId(), t);
        // 第二个是无转场
        t = new TransitionType(1, ResourceIds.DrawableRes.transition_none, ResourceIds.StringRes.transition_none) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, @SuppressWarnings("unused") int duration) {
                return null;
            }

        };
        transitionTypes.put(t.getId(), t);

        // overlap - 重叠
        t = new TransitionType(2, ResourceIds.DrawableRes.transition_overlap, ResourceIds.StringRes.transition_overlap) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionOverlap(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // white - 白色闪
        t = new TransitionType(3, ResourceIds.DrawableRes.transition_white, ResourceIds.StringRes.transition_white) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionBlinkWhite(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // black - 黑色闪
        t = new TransitionType(4, ResourceIds.DrawableRes.transition_black, ResourceIds.StringRes.transition_black) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionBlinkBlack(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // left - 左推入
        t = new TransitionType(5, ResourceIds.DrawableRes.transition_left, ResourceIds.StringRes.transition_left) {
            @Override
            public Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionLeft(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // right - 右推入
        t = new TransitionType(6, ResourceIds.DrawableRes.transition_right, ResourceIds.StringRes.transition_right) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionRight(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // up - 上推入
        t = new TransitionType(7, ResourceIds.DrawableRes.transition_up, ResourceIds.StringRes.transition_up) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionUp(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);

        // down - 下推入
        t = new TransitionType(8, ResourceIds.DrawableRes.transition_down, ResourceIds.StringRes.transition_down) {
            @Override
            protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                return new TransitionDown(obj1, obj2, duration);
            }
        };
        transitionTypes.put(t.getId(), t);


        // 转场库中的 APNG 转场
        int transId = 9;
        final ArrayList<TransitionInfo> list = TransitionRepository.getInstance().getInfos();
        for (int i = 0; i < list.size(); i++) {
            final TransitionInfo info = list.get(i);
            final String icon = info.getIconPath();
            final String path = info.getAnimPath();
            t = new TransitionType(transId, icon, info.getTitle()) {

                @Override
                protected Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration) {
                    // An entry with an empty animation path builds no transition, so it behaves
                    // like "none" when picked.
                    return TextUtils.isEmpty(path) ? null : new TransitionApng(obj1, obj2, path, duration);
                }
            };
            transitionTypes.put(t.getId(), t);
            transId++;
        }
    }


}

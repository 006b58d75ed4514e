package com.valrodor.uzenith.module.index;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.Banner;
import com.valrodor.uzenith.module.web.UrlRouter;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * One page of the banner pager. setBanner must be called before the view is created; a fragment
 * recreated from saved state has no banner and shows an empty, unclickable page.
 */
@Instrumented
public class BannerItemFragment extends Fragment {

   private Banner banner;

   private View rootView;

   /**
    * The listener base throttles clicks; a null banner or an empty url makes the click do nothing.
    */
   private OnThrottledClickListener clickListener = new OnThrottledClickListener() {
      @Override
      protected void onThrottledClick(View v) {
         if (banner != null && !TextUtils.isEmpty(banner.url)) {
            Bundle bundle = new Bundle();
            // An empty title falls back to the app name, so the opened page always receives a
            // "title" entry.
            if (TextUtils.isEmpty(banner.title)) {
               bundle.putString("title", getString(R.string.app_name));
            } else {
               bundle.putString("title", banner.title);
            }

            UrlRouter.openUrl(BannerItemFragment.this.getActivity(), "browser://" + banner.url, bundle);
         }
      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The view is inflated once per fragment instance and kept when the fragment's view is
      // created again.
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.item_banner, container, false);
      }
      ViewGroup parent = (ViewGroup) rootView.getParent();
      // A cached view can still be attached to its old container; Android rejects adding a child
      // that already has a parent, so it is removed first.
      if (parent != null) {
         parent.removeView(rootView);
      }
      SimpleDraweeView imageBg = (SimpleDraweeView) ViewHelper.findView(rootView, R.id.banner_bg);

      // A missing banner or an empty picUrl clears the image instead of leaving whatever the
      // reused view showed before.
      if (banner == null || TextUtils.isEmpty(banner.picUrl)) {
         imageBg.setImageURI((Uri) null);
      } else {
         imageBg.setImageURI(Uri.parse(banner.picUrl));
      }

      rootView.setOnClickListener(clickListener);

      return rootView;
   }

   public void setBanner(Banner banner){
      this.banner = banner;
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      VdsAgent.onFragmentHiddenChanged(this, hidden);
   }

   @Override
   public void onPause() {
      super.onPause();
      VdsAgent.onFragmentPause(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      VdsAgent.onFragmentResume(this);
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
   }
}

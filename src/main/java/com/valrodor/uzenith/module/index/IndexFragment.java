/*
 * Drives the home tab: a clock and lunar-date header, sign-in and sign-out buttons whose labels
 * and enabled state come from the server, a looping banner carousel backed by a preference cache,
 * a company switcher in the title, and a status line saying whether the device is inside an
 * attendance Wi-Fi network or location circle. refreshData is the hub that fires the org-config,
 * attendance-config, banner, sign-state and company requests. It runs on resume (unless
 * fragmentOut or the one-shot autoRefresh flag suppresses it), on pull-to-refresh, on the local
 * reload broadcast, on reinteFragment and after a company switch. Receivers and the banner
 * auto-scroll are started in onResume and stopped in onPause. The ten-second location poll started
 * by attendance-config loading is stopped on pause and in outFragment.
 */
package com.valrodor.uzenith.module.index;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.autoscrollpager.AutoScrollViewPager;
import com.valrodor.uzenith.common.view.calendar.lunar.util.LunarCalendar;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHelper;
import com.valrodor.uzenith.common.view.ptr.PtrRefreshHandler;
import com.valrodor.uzenith.presenter.IndexDetailPresenter;
import com.valrodor.uzenith.presenter.ErrorHandler;
import com.valrodor.uzenith.data.remote.ApiCallback;
import com.valrodor.uzenith.data.remote.EmptyRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.model.AtteConfig;
import com.valrodor.uzenith.data.model.Banner;
import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.IndexDetail;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.OrgConfig;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.data.model.SignInLocationConfig;
import com.valrodor.uzenith.data.model.SignResponse;
import com.valrodor.uzenith.data.model.SignResultEx;
import com.valrodor.uzenith.data.model.SignTag;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.BaseTabFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.session.WelcomeDialog;
import com.valrodor.uzenith.module.work.ApplyBusinessOutFragment;
import com.valrodor.uzenith.module.work.ApplyLeaveFragment;
import com.valrodor.uzenith.module.work.RemedySignFragment;
import com.valrodor.uzenith.utils.DeviceUtils;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.TypeToken;
import com.valrodor.uzenith.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 首页
 * 
 */
public class IndexFragment extends BaseTabFragment {

	private static String TAG = IndexFragment.class.getName();

	/**
	 * Set by outFragment and by handleLoginResult when the welcome dialog is shown; while true,
	 * onResume skips refreshData. Only reinteFragment clears it.
	 */
	private boolean fragmentOut = false;
	/**
	 * One-shot suppression flag: disableAutoRefresh clears it, and the next onResume skips the
	 * refresh and sets it back to true.
	 */
	private boolean autoRefresh = true;

	private TextView timeView;
	private TextView dateView;
	private TextView signTypeView;
	private Button signInButton;
	private Button signOutButton;
	private TextView workStartView;
	private TextView workEndView;
	private TextView signInStatusView;
	private TextView refreshLocView;
	private PtrClassicFrameLayout refreshLayout;
	private WelcomeDialog welcomeDialog;
	private PopupMenu companyPopup;
	/**
	 * Uuid of the company highlighted in the title popup; filled by loadCompanies from the session
	 * org or by a popup pick.
	 */
	private String selectedCompanyUuid;

	/**
	 * Linear search for the first company with a non-empty uuid equal to companyUuid, falling back
	 * to 0 so the popup always has a valid highlight. Example: uuids [a, b, c] with "b" gives 1;
	 * "z" or a null companyUuid gives 0, because equals(null) is false; a null or empty list also
	 * gives 0.
	 */
	public static int indexOfCompany(List<Company> companies,
			String companyUuid) {
		if (companies == null || companies.size() == 0) {
			return 0;
		}
		for (int i = 0; i < companies.size(); i++) {
			Company company = companies.get(i);
			if (company != null && !TextUtils.isEmpty(company.uuid)
					&& company.uuid.equals(companyUuid)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * ACTION_TIME_TICK arrives once per minute and only to receivers registered at runtime, which
	 * is why this is registered in onResume rather than declared statically.
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				updateTime();
			}
		}
	};

	@Override
	protected boolean isTitleVisibleDefault() {
		return true;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View parentView = inflater.inflate(R.layout.layout_index, null, false);
		setLeftViewVisible(false);

		// The dismiss listener puts the down arrow back on the title; the click handler below
		// swaps in the up arrow while the popup is open.
		companyPopup = new PopupMenu(getActivity());
		companyPopup.getPopupWindow().setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						getTitle().setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.ic_arrow_down_solid_gray, 0);
					}
				});

		setTitle(R.string.label_main);
		// The switcher opens only when there are at least two companies. Popup positions map
		// directly onto companyList indices because companyNames builds the names in list order. A
		// pick updates the title at once, then switchCompany reloads the session for that company.
		bindClick(getTitle(), new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				if (companyList != null && companyList.size() > 1) {
					getTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_up_solid_gray, 0);

					companyPopup.show(getTitle(),
							companyNames(companyList),
							indexOfCompany(companyList, selectedCompanyUuid),
							new OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									Company company = companyList.get(position);
									if (company != null) {
										selectedCompanyUuid = company.uuid;
										setTitle(company.name);
										switchCompany(selectedCompanyUuid);
									}
								}
							});
				}
			}
		});

		timeView = (TextView) $(parentView, R.id.current_time);
		dateView = (TextView) $(parentView, R.id.current_date);
		signTypeView = (TextView) $(parentView, R.id.sign_type);
		signInButton = (Button) $(parentView, R.id.sign_in);
		signOutButton = (Button) $(parentView, R.id.sign_out);
		workStartView = (TextView) $(parentView, R.id.index_work_start);
		workEndView = (TextView) $(parentView, R.id.index_work_end);
		signInStatusView = (TextView) $(parentView,
				R.id.index_sign_in_status);
		refreshLocView = (TextView) $(parentView, R.id.index_refresh_loc);
		refreshLayout = (PtrClassicFrameLayout) $(parentView,
				R.id.refresh_view);

		// Status stays at "locating" until isInWifiRange or locationReceiver writes a result.
		signInStatusView.setText(R.string.tip_locating);

		// Shows work hours from the org config already held by the session, before loadOrgConfig
		// refreshes them.
		updateWorkHours();

		bindClick(signInButton, signInListener);
		bindClick(signOutButton, signOutListener);

		bindClick($(parentView, R.id.apply_leave),
				new OnThrottledClickListener() {
					@Override
					protected void onThrottledClick(View view) {
						PageNavigator.startSinglePage(IndexFragment.this,
								ApplyLeaveFragment.class, null);
					}
				});
		bindClick($(parentView, R.id.out_for_business),
				new OnThrottledClickListener() {
					@Override
					protected void onThrottledClick(View view) {
						PageNavigator.startSinglePage(IndexFragment.this,
								ApplyBusinessOutFragment.class, null);
					}
				});
		bindClick($(parentView, R.id.remedy_sign),
				new OnThrottledClickListener() {
					@Override
					protected void onThrottledClick(View view) {
						PageNavigator.startSinglePage(IndexFragment.this,
								RemedySignFragment.class, null);
					}
				});

		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.disableWhenHorizontalMove(true);
		// Pulling down calls refreshData; the header is closed by refreshComplete in the
		// loadSignTag callbacks and in detailCallback, not here.
		refreshLayout.setPtrHandler(new PtrRefreshHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrHelper.checkContentCanBePulledDown(frame, content, header);
			}
		});
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);

		bindClick(refreshLocView, new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Resets the status text and starts polling now instead of waiting for the next
				// ten-second tick.
				if (signInStatusView != null) {
					signInStatusView.setText(R.string.tip_locating);
					signInStatusView.requestLayout();
				}
				startLocationPolling();
			}
		});

		initBannerViews(parentView);
		LocationHelper.isGpsEnabled(getActivity());
		detailRequest = new IndexDetailPresenter(new EmptyRepository(), detailCallback);
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// bannerPager is created in getContentView, so onResume depends on the view having been
		// built first.
		bannerPager.startAutoScroll();

		// Called once here because the tick receiver only fires on the next minute boundary, which
		// would leave the clock stale for up to a minute.
		updateTime();
		registerTimeTickReceiver();
		registerReloadReceiver();
		LocationHelper.registerReceiver2(locationReceiver);
		DeviceUtils.checkState(UZenithApplication.sGlobalContext);
		
		// The refresh is skipped while the fragment is marked out or after disableAutoRefresh. In
		// both cases autoRefresh ends up true, so the suppression never carries past one resume.
		if(!fragmentOut && autoRefresh){
			refreshData();
		}else{
			autoRefresh = true;
		}
		
		 
	}
	
	/*
	 * 下次 resume 时不自动加载数据
	 */
	public void disableAutoRefresh(){
		 autoRefresh = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Registered on the activity and skipped when detached; onPause undoes it through
	 * unregisterTimeTickReceiver.
	 */
	private void registerTimeTickReceiver() {
		if (getActivity() != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			getActivity().registerReceiver(timeTickReceiver, filter);
		}
	}

	private void unregisterTimeTickReceiver() {
		if (getActivity() != null) {
			getActivity().unregisterReceiver(timeTickReceiver);
		}
	}

	/**
	 * Listens on the application-wide LocalBroadcastManager for the reload_index action; onPause
	 * removes it so reloads are ignored while the tab is paused.
	 */
	private void registerReloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valrodor.uzenith.reload_index");
		LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext)
				.registerReceiver(reloadReceiver, filter);
	}

	private void unregisterReloadReceiver() {
		LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext)
				.unregisterReceiver(reloadReceiver);
	}

	/**
	 * Formats the calendar returned by DateTimeUtils.getGmt8Calendar. The clock gets HH:mm, the
	 * date line gets yyyy/MM/dd, and signTypeView gets the lunar day. Calendar.MONTH is
	 * zero-based, hence the +1; March is 2 in Calendar and is passed as 3.
	 */
	private void updateTime() {
		Calendar calendar = DateTimeUtils.getGmt8Calendar();
		LunarCalendar lunarCalendar = new LunarCalendar();

		StringBuilder sb = new StringBuilder();
		sb.append(DateTimeUtils.formatCalendar(calendar, "yyyy/MM/dd"));
		sb.append(" ");
		sb.append(DateTimeUtils.getWeekdayName(calendar
				.get(Calendar.DAY_OF_WEEK)));

		timeView.setText(DateTimeUtils.formatCalendar(calendar, "HH:mm"));
		dateView.setText(DateTimeUtils.formatCalendar(calendar, "yyyy/MM/dd"));
		signTypeView.setText(lunarCalendar.getLunarDay(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)));
	}

	private final OnThrottledClickListener signInListener = new OnThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			signIn();
		}
	};

	/**
	 * Uses the last known fix, or 0, 0, radius 0 and an empty address when there is none, so the
	 * server makes the range decision. Loading is shown before the request, and every callback
	 * path turns it off. An out-of-range answer restarts location so the next attempt has a fresh
	 * fix. A normal answer reloads the sign state so the button labels show the new time.
	 */
	private void signIn() {
		double latitude = 0;
		double longitude = 0;
		String address = "";
		float radius = 0;

		if (LocationHelper.getLastLocation() != null) {
			latitude = LocationHelper.getLastLocation().latitude;
			longitude = LocationHelper.getLastLocation().longitude;
			address = LocationHelper.getLastLocation().address;
			radius = LocationHelper.getLastLocation().radius;

		}

		showLoading(true);

		final SignResultEx signResultEx = new SignResultEx();
		ServerApi.signIn(UserSession.getOrg(), latitude, longitude, radius, address,
				signResultEx, new ResponseCallback<Result>() {
					@Override
					public void onSuccess(Result result) {
						// Success requires code success plus a non-empty detail payload, which is
						// parsed as the SignResponse.
						if (result != null && result.code == Result.CODE_SUCCESS
								&& !TextUtils.isEmpty(result.detail)) {
							SignResponse signResponse = JsonUtils.fromJson(
									result.detail, SignResponse.class);

							showLoading(false);

							if (signResponse.isSignOutOfRange()) {
								// 定位、wifi等不在签到范围内
								new SignTag().canSignIn = true;

								// The server's own message wins; the generic out-of-range text is
								// only a fallback.
								if (TextUtils.isEmpty(signResponse.message)) {
									ToastUtils
											.show(getActivity(),
													getString(R.string.msg_sign_out_of_range));
								} else {
									ToastUtils.show(getActivity(),
											signResponse.message);
								}

								LocationHelper.startLocation();
							} else {
								loadSignTag();
							}

						} else {
							// 其他错误
							if (!TextUtils.isEmpty(result.msg)) {
								ToastUtils.show(getActivity(), result.msg);
							} else {
								ToastUtils.show(getActivity(),
										getString(R.string.msg_generic_error));
							}
							showLoading(false);
						}
					}

					@Override
					public void onError(int code, String message) {
						// signResultEx is handed to ServerApi.signIn and read here. With no SSID
						// and no valid location, the first failure text is shown. With Wi-Fi
						// connected, a dialog offers to turn Wi-Fi off and open the data roaming
						// settings. Otherwise the second failure text is shown.
						if (TextUtils.isEmpty(signResultEx.ssid)
								&& !signResultEx.isLocationValid()) {
							ToastUtils.show(getActivity(),
									getString(R.string.msg_sign_fail1),
									Toast.LENGTH_LONG);
						} else if (DeviceUtils2.isWifiConnected()) {
							DialogUtils.showSimpleConfirmDialog(
									getActivity(),
									getString(R.string.msg_sign_fail3),
									new DialogUtils.ConfirmCallback() {
										@Override
										public void onConfirm() {
											// Both steps sit inside one catch-all, so a failure to
											// toggle Wi-Fi or open settings is printed instead of
											// propagating out of the dialog callback.
											try {
												DeviceUtils2.disableWifi();
												Intent intent = new Intent(
														Settings.ACTION_DATA_ROAMING_SETTINGS);
												startActivity(intent);
											} catch (Throwable tr) {
												tr.printStackTrace();
											}
										}

										@Override
										public void onCancel() {
										}
									});
						} else {
							ToastUtils.show(getActivity(),
									getString(R.string.msg_sign_fail2),
									Toast.LENGTH_LONG);
						}
						showLoading(false);
					}
				}, getFragmentId());
	}

	private final OnThrottledClickListener signOutListener = new OnThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			signOut();
		}
	};

	/**
	 * Same flow as signIn with ServerApi.signOut: last fix or zero defaults, out-of-range toast
	 * plus relocation, otherwise a sign-state reload. On error, the same three-way message choice
	 * driven by signResultEx and the Wi-Fi state.
	 */
	private void signOut() {
		double latitude = 0;
		double longitude = 0;
		String address = "";
		float radius = 0;

		if (LocationHelper.getLastLocation() != null) {
			latitude = LocationHelper.getLastLocation().latitude;
			longitude = LocationHelper.getLastLocation().longitude;
			address = LocationHelper.getLastLocation().address;
			radius = LocationHelper.getLastLocation().radius;

		}

		showLoading(true);

		final SignResultEx signResultEx = new SignResultEx();
		ServerApi.signOut(UserSession.getOrg(), latitude, longitude,
				radius, address, signResultEx, new ResponseCallback<Result>() {
					@Override
					public void onSuccess(Result result) {
						if (result != null && result.code == Result.CODE_SUCCESS
								&& !TextUtils.isEmpty(result.detail)) {
							SignResponse signResponse = JsonUtils.fromJson(
									result.detail, SignResponse.class);

							showLoading(false);

							if (signResponse.isSignOutOfRange()) {
								// 定位、wifi等不在签退范围内
								new SignTag().canSignOut = true;

								if (TextUtils.isEmpty(signResponse.message)) {
									ToastUtils
											.show(getActivity(),
													getString(R.string.msg_sign_out_of_range));
								} else {
									ToastUtils.show(getActivity(),
											signResponse.message);
								}

								LocationHelper.startLocation();
							} else {
								loadSignTag();
							}

						} else {
							// 其他错误
							if (!TextUtils.isEmpty(result.msg)) {
								ToastUtils.show(getActivity(), result.msg);
							} else {
								ToastUtils.show(getActivity(),
										getString(R.string.msg_generic_error));
							}
							showLoading(false);
						}
					}

					@Override
					public void onError(int code, String message) {
						if (TextUtils.isEmpty(signResultEx.ssid)
								&& !signResultEx.isLocationValid()) {
							ToastUtils.show(getActivity(),
									getString(R.string.msg_sign_fail1),
									Toast.LENGTH_LONG);
						} else if (DeviceUtils2.isWifiConnected()) {
							DialogUtils.showSimpleConfirmDialog(
									getActivity(),
									getString(R.string.msg_sign_fail3),
									new DialogUtils.ConfirmCallback() {
										@Override
										public void onConfirm() {
											try {
												DeviceUtils2.disableWifi();
												Intent intent = new Intent(
														Settings.ACTION_DATA_ROAMING_SETTINGS);
												startActivity(intent);
											} catch (Throwable tr) {
												tr.printStackTrace();
											}
										}

										@Override
										public void onCancel() {
										}
									});
						} else {
							ToastUtils.show(getActivity(),
									getString(R.string.msg_sign_fail2),
									Toast.LENGTH_LONG);
						}
						showLoading(false);
					}
				}, getFragmentId());
	}

	/**
	 * On success the parsed config replaces the session's org config and the work-hour labels are
	 * redrawn. Errors and unparsable payloads are ignored, leaving the previous values on screen.
	 */
	private void loadOrgConfig() {
		if (UserSession.isLoggedIn()) {
			ServerApi.getOrgConfig(UserSession.getOrg(),
					new ResponseCallback<Result>() {
						@Override
						public void onSuccess(Result result) {
							if (result != null && result.code == Result.CODE_SUCCESS) {
								OrgConfig orgConfig = JsonUtils.fromJson(
										result.detail, OrgConfig.class);

								if (orgConfig != null) {
									UserSession.setOrgConfig(orgConfig);
									updateWorkHours();
								}
							}
						}

						@Override
						public void onError(int code, String message) {

						}
					}, getFragmentId());
		}
	}

	/**
	 * Last dot created by setIndicatorCount; onPageSelected reads its right margin to size each
	 * indicator step.
	 */
	private ImageView indicatorDot;
	/**
	 * Last selected pager position, compared with the new one to tell swipe direction.
	 */
	private int bannerPosition;
	private BannerPagerAdapter avatarAdapter;
	private AutoScrollViewPager bannerPager;
	private ImageView cover;
	private LinearLayout indicatorLayout;
	private ViewPager.OnPageChangeListener bannerPageListener;
	/**
	 * Builds the banner list from the JSON cached under the preference key "br". A missing or
	 * empty cache yields one placeholder banner with an empty picUrl. Otherwise only banners whose
	 * expired time is at or after the current time in milliseconds are kept. If every cached
	 * banner has expired, the list is empty, and the single-page branch below sets the adapter
	 * count to 0.
	 */
	private synchronized void refreshBanners() {

		final List<Banner> banners = new ArrayList<Banner>();

		String bannerString = PreferenceUtils.getString("br", "");

		if (TextUtils.isEmpty(bannerString)) {
			// 没有取到服务器常的数据，加载一张本地空图

			Banner banner = new Banner();
			banner.picUrl = "";

			banners.add(banner);
		} else {
			// 有服务器的数据，提取出未过期的banner数据
			List<Banner> bannerLists = JsonUtils.fromJsonArray(bannerString,
					Banner.class);

			if (bannerLists == null || bannerLists.size() == 0) {
				// 没有取到服务器常的数据，加载一张本地空图
				Banner banner = new Banner();
				banner.picUrl = "";

				banners.add(banner);
			} else {
				Calendar nowCalendar = DateTimeUtils.getGmt8Calendar();

				for (Banner banner : bannerLists) {
					if (banner.expired >= nowCalendar.getTimeInMillis()) {
						banners.add(banner);
					}
				}
			}
		}

		// The previous page listener is removed before the new one is added, so repeated refreshes
		// do not stack listeners that each animate the cover.
		setIndicatorCount(banners.size());
		avatarAdapter.setBanners(banners);
		if (bannerPageListener != null) {
			bannerPager.removeOnPageChangeListener(bannerPageListener);
		}
		bannerPageListener = new ViewPager.OnPageChangeListener() {

			@Override
			@TargetApi(11)
			public void onPageSelected(int position) {
				// 显示图片个数>1,根据当前位置计算偏移
				if (banners != null && banners.size() > 1) {

					// The cover moves in steps of cover width plus dot margin, and the target is
					// step × (position mod n). Example: n = 3 and step 36. Swiping right to 101
					// gives 101 % 3 = 2, so it animates 36→72. Swiping right to 102 gives 0, so it
					// animates −36→0. Swiping left back to 101 animates 108→72.
					int itemWidth = cover.getWidth();
					int margin = ((LinearLayout.LayoutParams) indicatorDot
							.getLayoutParams()).rightMargin;
					int totalOffsetAmount = (itemWidth + margin)
							* (position % banners.size());
					int currentOffsetAmount;

					if (bannerPosition < position) {
						// 向右滑动
						int offsetOfPerPage = itemWidth + margin;
						currentOffsetAmount = offsetOfPerPage
								* (position % banners.size() - 1);
					} else {
						// 向左滑动
						int offsetOfPerPage = itemWidth + margin;
						currentOffsetAmount = offsetOfPerPage
								* (position % banners.size() + 1);
					}

					ObjectAnimator
							.ofFloat(cover, "translationX", currentOffsetAmount,
									totalOffsetAmount).setDuration(300).start();
					bannerPosition = position;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		bannerPager.addOnPageChangeListener(bannerPageListener);

		// 如果页数只有一页就不滚动了，设固定的位置
		if (banners != null && banners.size() <= 1) {
			indicatorLayout.setVisibility(View.INVISIBLE);
			cover.setVisibility(View.INVISIBLE);
			avatarAdapter.setCount(banners.size());
			bannerPager.setCurrentItem(0);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			cover.setVisibility(View.VISIBLE);
			// 实现无限滑动
			avatarAdapter.setCount(500);
			bannerPager.setCurrentItem(100);
		}

	}

	/**
	 * The fetched list is written back to the "br" cache and redrawn. refreshData calls
	 * refreshBanners on the cache first, so cached banners appear at once and are replaced when
	 * this response arrives. Errors leave the cached banners in place.
	 */
	private void loadBanners() {
		if (UserSession.isLoggedIn()) {
			ServerApi.getBanner(UserSession.getOrg(),
					new ResponseCallback<Result>() {
						@Override
						public void onSuccess(Result result) {
							if (result != null && result.code == Result.CODE_SUCCESS) {
								List<Banner> banners = JsonUtils.fromJsonArray(
										result.detail, Banner.class);

								if (banners != null) {
									PreferenceUtils.putString("br",
											JsonUtils.toJson(banners));
									refreshBanners();
								}
							}
						}

						@Override
						public void onError(int code, String message) {

						}
					}, getFragmentId());
		}
	}

	private void initBannerViews(View parentView) {
		bannerPager = (AutoScrollViewPager) $(parentView, R.id.banner_pager);
		// 设置图片的高度为屏幕的5分之2
		int width = DeviceUtils2.getScreenWidth(UZenithApplication
				.sGlobalContext);
		ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
		// Integer arithmetic: a 1080-pixel-wide screen gives a banner height of 1080 × 2 / 5 =
		// 432.
		layoutParams.height = width * 2 / 5;
		indicatorLayout = (LinearLayout) parentView
				.findViewById(R.id.ll_store_indicator);
		cover = (ImageView) parentView.findViewById(R.id.img_cover);
		bannerPager.setVisibility(View.VISIBLE);
		avatarAdapter = new BannerPagerAdapter(getChildFragmentManager());
		bannerPager.setAdapter(avatarAdapter);
		// Cycling auto-scroll every 4000 ms; onResume starts it and onPause stops it.
		bannerPager.setCycle(true);// 设置是循环滚动
		bannerPager.setInterval(4000L);// 设置时间间隔
	}

	/**
	 * Rebuilds the dots from scratch, each with an 8 dp right margin; onPageSelected reads that
	 * margin back through indicatorDot. A count of 0 empties the layout and leaves indicatorDot
	 * pointing at an older dot.
	 */
	private void setIndicatorCount(int count) {
		indicatorLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			indicatorDot = new ImageView(getActivity());
			indicatorDot.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_point));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtils.dpToPx(8.0f);
			params.gravity = Gravity.CENTER;

			indicatorLayout.addView(indicatorDot, params);
		}
	}

	/**
	 * Fires all server loads; each one checks login itself. The title falls back to the default
	 * label when there is no employee company name. Cached banners are drawn before loadBanners
	 * asks the server.
	 */
	private void refreshData() {
		loadOrgConfig();
		loadAttendanceConfig();

		if (UserSession.isLoggedIn() && UserSession.getEmployee() != null
				&& !TextUtils.isEmpty(UserSession.getEmployee().comp)) {
			setTitle(UserSession.getEmployee().comp);
		} else {
			setTitle(R.string.label_main);
		}

		refreshBanners();
		loadBanners();
		loadSignTag();
		loadCompanies();
	}

	/**
	 * Only non-empty start and end strings overwrite the labels, so a blank field keeps whatever
	 * was shown before.
	 */
	private void updateWorkHours() {
		if (UserSession.isLoggedIn() && UserSession.getOrgConfig() != null) {
			if (!TextUtils.isEmpty(UserSession.getOrgConfig().workStart)) {
				workStartView.setText(UserSession.getOrgConfig().workStart);
			}

			if (!TextUtils.isEmpty(UserSession.getOrgConfig().workEnd)) {
				workEndView.setText(UserSession.getOrgConfig().workEnd);
			}
		}
	}

	/**
	 * Matches the current SSID, ignoring case, against the configured attendance networks. On a
	 * match it writes the in-range status as a side effect and returns true. With no SSID, no
	 * config or no match, it returns false and leaves the status text untouched. Both the polling
	 * handler and locationReceiver use the result to skip location work.
	 */
	private boolean isInWifiRange() {
		String ssid = DeviceUtils2.getWifiSsid();
		if (!TextUtils.isEmpty(ssid) && attendanceConfig != null
				&& attendanceConfig.ssid != null
				&& attendanceConfig.ssid.size() > 0) {
			for (int i = 0; i < attendanceConfig.ssid.size(); i++) {
				if (ssid.equalsIgnoreCase(attendanceConfig.ssid.get(i).ssidName)) {
					// 在wifi考勤范围内
					signInStatusView.setText(new StringBuffer().append("已进入Wi-Fi考勤范围").append(": ")
							.append(ssid));
					signInStatusView.requestLayout();
					
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Null until the first successful loadAttendanceConfig; replaced on every later success. Read
	 * by isInWifiRange and locationReceiver.
	 */
	private AtteConfig attendanceConfig;

	/**
	 * Polling starts on both success and error, so location updates still arrive without a config;
	 * they can then only report "not in range" or an unknown address.
	 */
	private void loadAttendanceConfig() {
		if (UserSession.isLoggedIn()) {
			ServerApi.getAtteConfig(UserSession.getOrg(),
					new ApiCallback(new ResultCallback<AtteConfig>() {
						@Override
						public void onSuccess(AtteConfig result) {
							attendanceConfig = result;
							startLocationPolling();
						}

						@Override
						public void onError(int code, String message) {
							startLocationPolling();
							ErrorHandler.showError(message);
						}
					}, new TypeToken<AtteConfig>() {
					}), getFragmentId());
		}
	}

	/**
	 * A null result and an error are both treated as "both actions allowed", so the buttons stay
	 * usable if the state cannot be read. Both paths also close the pull-to-refresh header and the
	 * loading indicator.
	 */
	private void loadSignTag() {
		if (UserSession.isLoggedIn()) {
			showLoading(true);
			ServerApi.getSign(UserSession.getOrg(), new ApiCallback(
					new ResultCallback<SignTag>() {
						@Override
						public void onSuccess(SignTag result) {
							refreshLayout.refreshComplete();
							showLoading(false);

							if (result == null) {
								// 如果获取为空
								SignTag signTag = new SignTag();
								signTag.canSignIn = true;
								signTag.canSignOut = true;

								updateSignInButton(signTag);
								updateSignOutButton(signTag);
							} else {
								updateSignInButton(result);
								updateSignOutButton(result);
							}
						}

						@Override
						public void onError(int code, String message) {
							refreshLayout.refreshComplete();
							showLoading(false);

							SignTag signTag = new SignTag();
							signTag.canSignIn = true;
							signTag.canSignOut = true;

							updateSignInButton(signTag);
							updateSignOutButton(signTag);

							ErrorHandler.showError(message);
						}
					}, new TypeToken<SignTag>() {
					}), getFragmentId());
		}
	}
	
	/**
	 * A non-empty signIn time shows the already-signed label with the time on a second line. The
	 * selected state is the inverse of canSignIn and clickability equals it. For example,
	 * canSignIn false gives a selected button that ignores taps.
	 */
	private void updateSignInButton(SignTag result) {
		if (!TextUtils.isEmpty(result.signIn)) {
			// 已签到
			signInButton.setText(new StringBuffer().append(
							getString(R.string.label_already_sign)).append("\n")
					.append(result.signIn).toString());
		} else {
			signInButton.setText(R.string.label_sign_in);
		}
		signInButton.setSelected(!result.canSignIn);
		signInButton.setClickable(result.canSignIn);
	}
	
	
	/**
	 * Mirror of updateSignInButton for the sign-out time and the canSignOut flag.
	 */
	private void updateSignOutButton(SignTag result) {
		if (!TextUtils.isEmpty(result.signOut)) {
			// 已签退
			signOutButton.setText(new StringBuffer().append(
					getString(R.string.label_already_sign_out)).append("\n")
					.append(result.signOut).toString());
		} else {
			signOutButton.setText(R.string.label_sign_out);
		}
		signOutButton.setSelected(!result.canSignOut);
		signOutButton.setClickable(result.canSignOut);
	}

	/**
	 * Synchronized because it is cleared and refilled from network callbacks and the reload
	 * receiver while the title click reads it by position.
	 */
	private List<Company> companyList = Collections
			.synchronizedList(new ArrayList<Company>());

	/**
	 * Replaces the list with the server's companies. With fewer than two, the title loses its
	 * arrow and the popup will not open. Otherwise the down arrow is shown with 10 dp padding, and
	 * the entry whose uuid equals the session org becomes selected. If none matches, the previous
	 * selection is kept.
	 */
	private void loadCompanies() {
		if (UserSession.isLoggedIn()) {
			ServerApi.getCompanyLogin(UserSession.getOrg(),
					new ResponseCallback<Result>() {
						@Override
						public void onSuccess(Result result) {
							if (result != null && result.code == Result.CODE_SUCCESS) {
								companyList.clear();

								List<Company> temp = JsonUtils.fromJsonArray(
										result.detail, Company.class);
								if (temp != null) {
									companyList.addAll(temp);
								}

								if (companyList == null
										|| companyList.size() < 2) {
									getTitle()
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
								} else {
									getTitle()
											.setCompoundDrawablesWithIntrinsicBounds(
													0,
													0,
													R.drawable.ic_arrow_down_solid_gray,
													0);
									getTitle().setCompoundDrawablePadding(
											DensityUtils.dpToPx(10.0f));

									for (Company company : companyList) {
										if (StringUtils.equalsNullSafe(
												company.uuid,
												UserSession.getOrg())) {
											selectedCompanyUuid = company.uuid;
											break;
										}
									}
								}
							}
						}

						@Override
						public void onError(int code, String message) {
						}
					}, getFragmentId());
		}
	}

	/**
	 * Loads the login payload for the chosen company and stores it in the session, then reports
	 * the employee tags. handleLoginResult then decides between the welcome dialog and a direct
	 * refresh. Errors use the application context for the toast.
	 */
	private void switchCompany(String companyUuid) {
		if (UserSession.isLoggedIn()) {
			showLoading(true);
			ServerApi.getCompanyLoginDetail(UserSession.getOrg(), companyUuid,
					new ResponseCallback<Result>() {
						@Override
						public void onSuccess(Result result) {
							if (result != null && result.code == Result.CODE_SUCCESS
									&& !TextUtils.isEmpty(result.detail)) {
								showLoading(false);

								final LoginResult loginResult = JsonUtils
										.fromJson(result.detail,
												LoginResult.class);
								UserSession.setLoginResult(loginResult);
								UserSession
										.reportEmployeeTags(loginResult.employee);

								handleLoginResult(loginResult);
							} else {
								if (!TextUtils.isEmpty(result.msg)) {
									ToastUtils.show(getActivity(), result.msg);
								} else {
									ToastUtils.show(getActivity(),
											getString(R.string.msg_generic_error));
								}
								showLoading(false);
							}
						}

						@Override
						public void onError(int code, String message) {
							showLoading(false);
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.show(UZenithApplication
										.sGlobalContext, message);
							} else {
								ToastUtils.show(UZenithApplication
										.sGlobalContext, R.string.msg_op_fail);
							}
						}
					}, getFragmentId());
		}
	}

	/**
	 * Does not dismiss anything: it only calls refreshInfoButton, and only when the dialog exists
	 * and is showing.
	 */
	public void dismissWelcomeDialog() {
		if (welcomeDialog != null && welcomeDialog.isShowing()) {
			welcomeDialog.refreshInfoButton();
		}
	}

	/**
	 * If the welcome screen has not been shown, the fragment is marked out so onResume does not
	 * refresh behind the setup dialog. Completing setup refreshes, removes the "updev" preference
	 * and sends the device id; cancelling finishes the page. Otherwise the same three steps run
	 * immediately.
	 */
	private void handleLoginResult(LoginResult result) {
		if (!result.welcomeShown) {
			fragmentOut = true;
			welcomeDialog = UserSession.showSetupDialog(getActivity(),
					new WelcomeDialog.WelcomeListener() {
						@Override
						public void onLoginComplete() {
							refreshData();

							PreferenceUtils.removeDefault("updev");

							if (getActivity() != null && getActivity()
									.getApplicationContext() != null) {
								UZenithApplication.sendDevId();
							}
						}

						@Override
						public void onCancel() {
							finish();
						}
					});
		} else {
			refreshData();
			PreferenceUtils.removeDefault("updev");
			if (getActivity() != null && getActivity()
					.getApplicationContext() != null) {
				UZenithApplication.sendDevId();
			}
		}
	}

	/**
	 * One name per company, in list order and including null names, so popup positions line up
	 * with companyList indices.
	 */
	private List<String> companyNames(List<Company> companies) {
		List<String> names;

		if (companies == null || companies.size() == 0) {
			names = new ArrayList<String>();
		} else {
			names = new ArrayList<String>();
			for (Company company : companies) {
				names.add(company.name);
			}
		}

		return names;
	}

	@Override
	public void reinteFragment() {
		super.reinteFragment();
		// Back on this tab while logged in: clear the out flag and reload everything.
		if (UserSession.isLoggedIn()) {
			fragmentOut = false;
			refreshData();
		}
	}

	@Override
	public void outFragment() {
		// The flag is set before stopping polling so a resume in between does not trigger a
		// refresh.
		fragmentOut = true;
		stopLocationPolling();
		detailCallback.setLoading(false);
		super.outFragment();
	}

	@Override
	public void onPause() {
		// Undoes each onResume registration and also stops the banner scroll and location polling.
		super.onPause();
		detailCallback.setLoading(false);

		unregisterTimeTickReceiver();
		unregisterReloadReceiver();
		LocationHelper.unregisterReceiver2(locationReceiver);
		bannerPager.stopAutoScroll();
		stopLocationPolling();
	}

	/**
	 * The list is cleared first so the switcher does not offer stale companies until loadCompanies
	 * refills it.
	 */
	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (companyList != null) {
				companyList.clear();
			}
			refreshData();
		}
	};

	/**
	 * Does nothing when isInWifiRange matches, since that call already wrote the status. A missing
	 * extra or null info gives the unknown-address text. Each configured point is tested with the
	 * shared config radius against LocationHelper's last fix, not the broadcast's info; a missing
	 * fix counts as 0, 0. The first hit shows the in-range text with the address and returns. With
	 * no hit, the text depends on whether info carries an address.
	 */
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isInWifiRange()) {

				if (!intent.getExtras().containsKey(
						"key_location_info")) {
					signInStatusView
							.setText(R.string.label_unknown_address);
				} else {
					LocationInfo info = intent
							.getParcelableExtra("key_location_info");
					if (info == null) {
						signInStatusView
								.setText(R.string.label_unknown_address);
					} else {
						if (attendanceConfig != null
								&& attendanceConfig.location != null
								&& attendanceConfig.location.size() > 0) {
							for (int i = 0; i < attendanceConfig.location.size(); i++) {
								// 判断是否在位置考勤范围内
								SignInLocationConfig locationConfig = attendanceConfig.location
										.get(i);

								double currentLat = 0;
								double currentLng = 0;
								String address = "";

								if (LocationHelper.getLastLocation() != null) {
									currentLat = LocationHelper
											.getLastLocation().latitude;
									currentLng = LocationHelper
											.getLastLocation().longitude;
									address = LocationHelper.getLastLocation().address;
								}

								LatLng locPoint = new LatLng(
										locationConfig.lat, locationConfig.lng);
								LatLng currLatLng = new LatLng(currentLat,
										currentLng);

								if (SpatialRelationUtil.isCircleContainsPoint(
										locPoint, attendanceConfig.radius,
										currLatLng)) {
									// 当前在位置考勤范围内
									signInStatusView.setText(new StringBuffer().append("已进入考勤范围").append(": ")
											.append(address).toString());
									signInStatusView.requestLayout();
									
									return;
								}
							}
						}

						if (!TextUtils.isEmpty(info.address)) {
							signInStatusView.setText("未进入考勤范围");
						} else {
							signInStatusView
									.setText(R.string.label_unknown_address);
						}
						signInStatusView.requestLayout();
					}
				}
			}
		}
	};

	/**
	 * Sends message 32 immediately; the handler then keeps rescheduling itself every 10000 ms.
	 */
	public void startLocationPolling() {
		if (locationHandler != null) {
			locationHandler.sendEmptyMessage(32);
		}
	}

	/**
	 * Removing pending message 32 breaks the self-rescheduling chain.
	 */
	public void stopLocationPolling() {
		if (locationHandler != null) {
			locationHandler.removeMessages(32);
		}
	}

	/**
	 * Callback for the detail presenter. showData closes the refresh header and makes the title
	 * clickable again, while showError closes it and disables title clicks. attachPresenter
	 * rejects a null presenter through Guava's checkNotNull, and getTag reuses the fragment id.
	 */
	private final ModelListView<IndexDetailPresenter, List<IndexDetail>> detailCallback =
            new ModelListView<IndexDetailPresenter, List<IndexDetail>>() {
				@Override
				public void attachPresenter(IndexDetailPresenter presenter) {
                    detailRequest = Preconditions.checkNotNull(presenter);
				}

				@Override
                public void setLoading(boolean loading){
                }

				@Override
                public void showData(List<IndexDetail> model){
                    refreshLayout.refreshComplete();
                    getTitle().setClickable(true);
                    if(model.size()<=0&&model==null){
                    }
                }

				@Override
                public void showError(){
                    refreshLayout.refreshComplete();
					getTitle().setClickable(false);
				}

				@Override
				public String getTag() {
					return getFragmentId();
				}
			};

	private IndexDetailPresenter detailRequest;

	// 每 10 秒重新定位一次（已在 Wi-Fi 考勤范围内时跳过）
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 32:
				// Removing pending copies before queueing the next one keeps exactly one chain
				// alive. Two quick startLocationPolling calls therefore still end in a single
				// ten-second loop. Location is requested only when the Wi-Fi check fails.
				stopLocationPolling();
				sendEmptyMessageDelayed(32, 10000L);
				if (!isInWifiRange()) {
					LocationHelper.startLocation();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected String getPageName() {
		return "IndexFragment";
	}
}

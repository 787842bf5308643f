/*
 * Holds a member's profile and subscription data, filled by parse from a JSON reply whose
 * response.docs carries a member object and a subscriptionPlans array. isVip combines the plan id
 * with the expiry time parsed from vipEndTime. The used download count comes from the behavior
 * manager, either blocking or through a listener. Each fresh, non-negative count is cached in
 * spaceUsed and written back to the database row matching memberId.
 */
package com.ixderex.music.model;

import android.content.ContentValues;
import android.content.Context;

import com.ixderex.music.login.db.DBConfig;
import com.ixderex.music.login.db.DBHelper;
import com.ixderex.music.onlinedata.BehaviorManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseObject {

	public static final String TAG = User.class.getSimpleName();
	
	/**
	 * Callback for getSpaceUsedAsync; it receives the fresh count, or the cached spaceUsed when
	 * the fetched count was negative.
	 */
	public interface GetSpaceUsedListener {
		
		void onResult(int spaceUsed);
		
	}

	public int userId;

	public String uid, name, portrait, avatarBig, avatarSmall, vipStartTime;

	public int level;

	public int songCollectNum;
	
	public int userGedanNum;

	/**
	 * Plan id from the first subscription plan; only values above 2 can make isVip true.
	 */
	public int subscriptionplanId;

	/**
	 * Expiry as a "yyyy-MM-dd HH:mm:ss" string; it is also passed as the argument of the
	 * downloaded-count queries.
	 */
	public String vipEndTime;

	public String memberId;

	public String libraryID;

	/**
	 * Set from MonthlyDLLimitCount only when that text is numeric; otherwise it keeps its earlier
	 * value.
	 */
	public int spaceTotal;

	/**
	 * Last non-negative download count, mirrored into the space_used database column.
	 */
	public int spaceUsed;
	
	public User() {

	}

	public User(String uid) {
		this.uid = uid;
	}
	
	public User(String uid, String memberId, String libraryID, int subscriptionplanId , int spaceTotal, int spaceUsed, String vipEndTime) {
		this.uid = uid;
		this.memberId = memberId;
		this.libraryID = libraryID;
		this.subscriptionplanId = subscriptionplanId;
		this.spaceTotal = spaceTotal;
		this.spaceUsed = spaceUsed;
		this.vipEndTime = vipEndTime;
	}

	/**
	 * Rough size estimate: 20 for a block of ints, one per char of each non-null string, then 12
	 * more. Example: uid "ab", name "xyz" and every other string null gives 20 + 2 + 3 + 12 = 37.
	 */
	public long calculateMemSize() {
		long size = 4 * 5;
		size += (uid == null ? 0 : uid.length());
		size += (name == null ? 0 : name.length());
		size += (portrait == null ? 0 : portrait.length());
		size += (avatarBig == null ? 0 : avatarBig.length());
		size += (avatarSmall == null ? 0 : avatarSmall.length());
		size += (vipStartTime == null ? 0 : vipStartTime.length());
		size += (vipEndTime == null ? 0 : vipEndTime.length());

		size += 4;

		size += (memberId == null ? 0 : memberId.length());
		size += (libraryID == null ? 0 : libraryID.length());

		size += 4;
		size += 4;
		return size;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public int getLevel() {
		return level;
	}

	public String getLibraryID() {
		return libraryID;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public int getSongCollectNum() {
		return songCollectNum;
	}

	public int getSpaceTotal() {
		return spaceTotal;
	}

	/**
	 * Blocks on the count query; a negative count leaves both spaceUsed and the database
	 * untouched, and the cached value is returned.
	 */
	public int getSpaceUsed(Context context) {
		int count = OnlineManagerEngine.getInstance().getBehaviorManager().getDownloadedMusicCountSync(vipEndTime);
		
		if (count >= 0) {
			spaceUsed = count;
			
			saveSpaceUsed(context);
		}
		
		return spaceUsed;
	}
	
	public void getSpaceUsedAsync(final Context context, final GetSpaceUsedListener listener) {
		OnlineManagerEngine.getInstance().getBehaviorManager().getDownloadedMusicCountAsync(
				vipEndTime, new BehaviorManager.OnGetDownloadedMusicCountListener() {
			
			@Override
			public void onResult(int count) {
				// Same rule as the blocking path: only non-negative counts replace and persist the
				// cache. The listener still fires with the old value otherwise, and a null
				// listener is skipped.
				if (count >= 0) {
					spaceUsed = count;
					
					saveSpaceUsed(context);
				}
				
				if (null != listener) {
					listener.onResult(spaceUsed);
				}
			}
			
		});
	}
	
	/**
	 * Only the row whose member_id equals memberId is updated, so the user needs a member id from
	 * parse or the full constructor for the write to reach a row.
	 */
	private void saveSpaceUsed(Context context) {
		ContentValues values = new ContentValues();
		values.put("space_used", spaceUsed);

		DBHelper.getInstance(context).update(DBConfig.UserItemColumns.getContentUri(), 
							values, "member_id=?", new String[]{ getMemberId() });
	}

	public int getSubscriptionplanId() {
		return subscriptionplanId;
	}

	public String getUid() {
		return uid;
	}

	public int getUserGedanNum() {
		return userGedanNum;
	}

	public int getUserIdCode() {
		return userId;
	}

	public String getVipEndTime() {
		return vipEndTime;
	}

	public String getVipStartTime() {
		return vipStartTime;
	}

	/**
	 * && short-circuits, so plans 0 to 2 return false without parsing the date; plan 3 with an
	 * expiry later than now returns true.
	 */
	public boolean isVip() {
		// 先判断 SubscriptionplanId，如果是才进入判断 VIP 有效期
		return (getSubscriptionplanId() > 2 && valVipEndTime());
	}

	private boolean valVipEndTime() {
		long vipEndTime = TimeUtil.parse(getVipEndTime(), "yyyy-MM-dd HH:mm:ss");
		LogUtil.i(TAG, "valVipEndTime vipEndTime=" + vipEndTime);
		// A zero result from TimeUtil.parse is treated as no usable expiry, so the user is not a
		// VIP.
		if (0 == vipEndTime) {
			return false;
		}

		long nowTime = TimeUtil.currentTimeMillis();
		LogUtil.i(TAG, "valVipEndTime vipEndTime=" + nowTime);

		return (nowTime < vipEndTime);
	}
	
	@Override
	public void parse(JSONObject response) {
		// When the header check returns true, the body is not read and every field keeps its prior
		// value.
		if (super.parserResponseHeader(response)) {
			return;
		}

		try {
			JSONObject responseObject = response.getJSONObject("response");
			JSONObject docs = responseObject.getJSONObject("docs");
			// 获取member信息
			JSONObject jsonObject = docs.getJSONObject("member");
			// getString throws when a key is missing; the catch below then ends parsing, and
			// fields already set stay in place.
			memberId = jsonObject.getString("memberID");
			name = jsonObject.getString("nickname");
			libraryID = jsonObject.getString("libraryID");

			// 获取会员等级信息
			JSONArray jsonArrayPlans = docs.getJSONArray("subscriptionPlans");
			// Only the first plan is read; an empty array throws and is caught in the same way as
			// a missing key.
			jsonObject = jsonArrayPlans.getJSONObject(0);
			// The opt getters never throw; a missing subscriptionplanID gives 0, which isVip
			// rejects.
			subscriptionplanId = jsonObject.optInt("subscriptionplanID");
			vipEndTime = jsonObject.optString("expiryDate");
			// Each level of condition.PlanProfile.Downloading is optional; a missing level leaves
			// spaceTotal unchanged.
			JSONObject objectCon = jsonObject.optJSONObject("condition");
			if (objectCon != null) {
				JSONObject objectPro = objectCon.optJSONObject("PlanProfile");
				if (objectPro != null) {
					JSONObject objectDown = objectPro.optJSONObject("Downloading");
					if (objectDown != null) {
						String jsonLimitCount = objectDown
								.optString("MonthlyDLLimitCount");
						if (TextUtil.isNumeric(jsonLimitCount)) {
							spaceTotal = Integer.parseInt(jsonLimitCount);
						}
					}
				}
			}

		} catch (JSONException e) {
			LogUtil.d(TAG, "User Parse Exception");
		}
	}

	@Override
	public String toString() {
		// spaceTotal, spaceUsed, level and a few other fields are left out, and the string ends
		// with CRLF.
		return "User [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", uid=" + uid + ", name=" + name
				+ ", portrait=" + portrait + ", avatarBig=" + avatarBig
				+ ", avatarSmall=" + avatarSmall + ", songCollectNum="
				+ songCollectNum + ", vipEndTime=" + vipEndTime + ", memberId="
				+ memberId + ", libraryID=" + libraryID
				+ ", subscriptionplanId=" + subscriptionplanId + "]\r\n";
	}
}

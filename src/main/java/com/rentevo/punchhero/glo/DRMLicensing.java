package com.rentevo.punchhero.glo;

import android.os.Bundle;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

/**
 * 
 * 프로필 데이터를 설정한 뒤 게임 Activity 를 시작합니다.
 * 
 */
public class DRMLicensing extends GvDrmActivity {
	public void onCreate(Bundle savedInstanceState){
	      
		/** 
		 * before onCreate(), 
		 * you set basic profile data 
		 * (corporation, member ship, debug data)
		 */
		GvProfileData.setCorporationCode((byte) 1);
		GvProfileData.setMembershipCode(0);
		GvUtils.setDebugLogEnable(true);
		super.onCreate(savedInstanceState);
		
		/** 
		 * after onCreate(), 
		 * you set detail profile data 
		 * (app class, gid, etc...)
		 */
		GvProfileData.setComponentName("com.rentevo.punchhero.glo.YourGameActivity");
		// Set after super.onCreate, as the comment above requires, and before startGameActivity
		// reads the profile.
		GvProfileData.setGid(27229);
		GvProfileData.setCompany((byte) 5);
		GvProfileData.setSale_cd((byte) 14);
		GvProfileData.setUsingNetworkEncryption(false);
		GvProfileData.setNeedToCheckSIM(false);
		
		// for server interface
		GvProfileData.setCihEmbers("YOUR_CIH_EMBERS");
		GvProfileData.setFlurryApiKey("YOUR_FLURRY_API_KEY");
		GvProfileData.setUseTestServer(false);
		GvProfileData.setServerType((byte) 1);
		
		// for Push Service
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
		GvProfileData.setGcmSenderIds("YOUR_GCM_SENDER_ID");
		
		
		// Local Profile
		GvProfileData.makeProfileBundleData();
	      
		/**
		 * after all profile set, 
		 * start game
		 */
		startGameActivity();
	}
}

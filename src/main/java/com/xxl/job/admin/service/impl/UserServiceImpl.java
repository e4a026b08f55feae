/*
 * Checks a password against a remotely fetched user record, issues a signed, expiring login
 * cookie, and verifies that cookie on later requests. The login method calls the feign client,
 * matches the password with BCrypt against the stored hash, and writes a token built by
 * loginToken. The ifLogin method splits the cookie, rejects expired tokens, fetches the user again
 * and rebuilds the token to compare. The HMAC key is static state generated once per class load,
 * so tokens issued before a restart no longer verify. The logout method only removes the cookie.
 */
package com.xxl.job.admin.service.impl;

import com.xxl.job.admin.core.util.CookieUtil;
import com.xxl.job.admin.feign.JsonResult;
import com.xxl.job.admin.feign.JsonResultCode;
import com.xxl.job.admin.feign.LoginUserInfo;
import com.xxl.job.admin.feign.UserServiceFeign;
import com.xxl.job.admin.service.UserService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 登录service实现类
 * 
 * @ClassName: UserServiceImpl
 * @Description: 
 * 		获取用户信息校验密码，登录标识（带有效期、以服务端密钥签名）写入cookie
 * 		
 * @see CookieUtil
 */
@Service
public class UserServiceImpl implements UserService {

	@Autowired
	private BCryptPasswordEncoder encoder;
	
	@Autowired
	private UserServiceFeign userServiceFeign;

	/**
	 * Cookie name shared by login, logout and ifLogin; all three must use the same key.
	 */
	public static final String LOGIN_IDENTITY_KEY = "XXL_JOB_LOGIN_IDENTITY";

	/** 登录标识的有效期：7天 */
	private static final long LOGIN_TOKEN_TTL = 7L * 24 * 60 * 60 * 1000;

	/** 登录标识的签名密钥，每次启动随机生成 */
	private static final byte[] LOGIN_TOKEN_KEY = new byte[32];

	static {
		// Runs in the static initializer, before any token is built; 32 bytes give a 256-bit HMAC
		// key.
		new SecureRandom().nextBytes(LOGIN_TOKEN_KEY);
	}

	
	@Override
	public boolean login(HttpServletResponse response, String username, String password, boolean ifRemember) {

		// 利用feign调用用户信息
		
		JsonResult<LoginUserInfo> jsonResult = userServiceFeign.findUser(username, "UEN");
		// 判断是否请求成功
		if(!JsonResultCode.SUCCESS.getCode().equals(jsonResult.getCode())) {
			// A non-success code, including the fallback's failed result, means no user was
			// loaded, so login fails without writing a cookie.
			return false;
		}
		// 拿用户信息，匹配用户密码与输入密码是否一致
		LoginUserInfo loginUserInfo = jsonResult.getData();
		// matches hashes the raw password using the salt inside the stored BCrypt hash; a missing
		// base user is rejected before that call.
		if (null == loginUserInfo.getBaseUser() || !encoder.matches(password, loginUserInfo.getBaseUser().getPassword())) {
			return false;
		}
		// The token expires 604,800,000 ms (7 days) after now. The stored hash is part of the
		// signed input, so a password change makes older tokens fail. ifRemember is passed
		// straight to CookieUtil.set.
		CookieUtil.set(response, LOGIN_IDENTITY_KEY, loginToken(username, loginUserInfo.getBaseUser().getPassword(), System.currentTimeMillis() + LOGIN_TOKEN_TTL), ifRemember);
		return true;
	}

	private String loginToken(String username, String passwordHash, long expireAt) {
		// URL-safe Base64 without padding keeps '.' out of the name part, so ifLogin can split on
		// the first two dots.
		String encodedName = Base64.getUrlEncoder().withoutPadding().encodeToString(username.getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(LOGIN_TOKEN_KEY, "HmacSHA256"));
			// The signed input joins name, hash and expiry with '_'. The expiry also appears in
			// plain text in the token, so ifLogin can recompute this exact signature.
			byte[] sign = mac.doFinal((username + "_" + passwordHash + "_" + expireAt).getBytes(StandardCharsets.UTF_8));
			// Produces name.expireAt.signature, for example "YWJj.5000.<sig>" for user "abc"
			// expiring at 5000.
			return encodedName + "." + expireAt + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sign);
		} catch (GeneralSecurityException e) {
			// Rethrows the checked exception unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		// No server-side session is kept, so removing the cookie is the whole logout.
		CookieUtil.remove(request, response, LOGIN_IDENTITY_KEY);
	}
	
	@Override
	public boolean ifLogin(HttpServletRequest request) {
		// 校验登录标识cookie与用户信息是否匹配
		String indentityInfo = CookieUtil.getValue(request, LOGIN_IDENTITY_KEY);
		if (indentityInfo == null) {
			return false;
		}
		// For "YWJj.5000.x", sep is 4 and sep2 is 9. A sep of 0 or less rejects a missing dot or
		// an empty name, and a sep2 below 0 rejects a missing second dot.
		int sep = indentityInfo.indexOf('.');
		int sep2 = indentityInfo.indexOf('.', sep + 1);
		if (sep <= 0 || sep2 < 0) {
			return false;
		}
		String username;
		long expireAt;
		try {
			username = new String(Base64.getUrlDecoder().decode(indentityInfo.substring(0, sep)), StandardCharsets.UTF_8);
			expireAt = Long.parseLong(indentityInfo.substring(sep + 1, sep2));
		} catch (IllegalArgumentException e) {
			return false;
		}
		// Checked before the remote call so expired cookies cost no request; with expireAt 5000,
		// any current time rejects it.
		if (expireAt < System.currentTimeMillis()) {
			return false;
		}
		// Looks the user up again to get the current password hash that the signature was built
		// from.
		JsonResult<LoginUserInfo> jsonResult = userServiceFeign.findUser(username, "UEN");
		if (jsonResult == null || !JsonResultCode.SUCCESS.getCode().equals(jsonResult.getCode())) {
			return false;
		}
		LoginUserInfo loginUserInfo = jsonResult.getData();
		if (null == loginUserInfo || null == loginUserInfo.getBaseUser() || null == loginUserInfo.getBaseUser().getPassword()) {
			return false;
		}
		// Rebuilding the whole token checks the name part, the expiry and the signature at once;
		// any edited field gives a mismatch.
		String expected = loginToken(username, loginUserInfo.getBaseUser().getPassword(), expireAt);
		// isEqual does not stop at the first differing byte, so response time does not show how
		// much of the token matched.
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), indentityInfo.getBytes(StandardCharsets.UTF_8));

	}

}

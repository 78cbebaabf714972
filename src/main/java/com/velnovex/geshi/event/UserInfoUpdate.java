package com.velnovex.geshi.event;

/**
 * 用户信息（登录、会员）更新事件
 */
public class UserInfoUpdate {
}

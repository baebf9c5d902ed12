package krc.iptv.auth;

/**
 * 验证码容器标记接口
 */
public interface VerificationCodeContainer {

}

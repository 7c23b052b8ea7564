/*
 * Mutable holder for roleId, roleName and extraJson, which CustomerServiceManager.enter sends as
 * query parameters of the help page URL. All three start as null.
 */
package com.dradatro.topsdk.customer.service.bean;

/**
 * 进入客服时带上的角色信息
 */
public class TOPCustomerServiceInfo {

  private String roleId;
  private String roleName;
  private String extraJson;

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getExtraJson() {
    return extraJson;
  }

  public void setExtraJson(String extraJson) {
    this.extraJson = extraJson;
  }
}

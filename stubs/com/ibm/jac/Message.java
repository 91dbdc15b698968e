/*
 * Stand-in for the host server: a message a client sends, naming the table its rows go to.
 */
package com.ibm.jac;

public class Message {
  private Integer clientId;
  private String table;

  public Message(Integer clientId, String table) {
    this.clientId = clientId;
    this.table = table;
  }

  public Integer getClientId() {
    return clientId;
  }

  public String getTable() {
    return table;
  }
}

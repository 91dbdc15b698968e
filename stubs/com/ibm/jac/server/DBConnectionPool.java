/*
 * Stand-in for the host server's connection pool: each connection is opened on request on the
 * database the server's properties name, and closed when it is released.
 */
package com.ibm.jac.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnectionPool {
  private String url;
  private String user;
  private String password;

  public DBConnectionPool(String url, String user, String password) {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public Connection getConnection() {
    try {
      return DriverManager.getConnection(url, user, password);
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot connect to " + url + ": " + e.getMessage(), e);
    }
  }

  public void releaseConnection(Connection con) {
    try {
      con.close();
    } catch (SQLException e) {
      BootStrap.log(e);
    }
  }
}

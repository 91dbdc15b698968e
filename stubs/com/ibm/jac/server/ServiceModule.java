/*
 * Stand-in for the host server: the interface of a module that the server loads.
 */
package com.ibm.jac.server;

public interface ServiceModule {
  boolean bindToNameServer();

  String getModuleName();

  void initialize(BootStrap parent);

  void terminate();
}

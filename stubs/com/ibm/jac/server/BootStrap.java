/*
 * Stand-in for the host server, which is not part of this repository. It does the host's part
 * for the module and no more: the server's properties, log and loggers, its two database pools,
 * and a start that loads the modules and hands them the messages that clients would send.
 */
package com.ibm.jac.server;

import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class BootStrap {
  public static Logger traceLogger = Logger.getLogger("com.ibm.jac.trace");
  public static Logger messageLogger = Logger.getLogger("com.ibm.jac.message");

  private static Properties properties = new Properties();

  /**
   * Server properties first, then Java system properties.
   */
  public static String getProperty(String key) {
    return getProperty(key, null);
  }

  public static String getProperty(String key, String def) {
    return properties.getProperty(key, System.getProperty(key, def));
  }

  public static void log(String msg) {
    System.out.println(msg);
  }

  public static void log(Exception e) {
    e.printStackTrace(System.out);
  }

  public static DBConnectionPool getServerConnectionPool() {
    return new DBConnectionPool(getProperty("jac.db.url"), getProperty("jac.db.user"), getProperty("jac.db.password"));
  }

  public static DBConnectionPool getAdminConnectionPool() {
    return getServerConnectionPool();
  }

  /**
   * Usage: BootStrap jac.properties. Starts each ServiceModule named in jac.modules, then reads
   * one client message a line, "<client id> <table>", from standard input.
   */
  public static void main(String[] args) throws Exception {
    FileInputStream in = new FileInputStream(args[0]);
    properties.load(in);
    in.close();

    BootStrap server = new BootStrap();
    ArrayList modules = new ArrayList();
    StringTokenizer names = new StringTokenizer(getProperty("jac.modules", ""), ",");
    while (names.hasMoreTokens()) {
      ServiceModule module = (ServiceModule) Class.forName(names.nextToken().trim()).getDeclaredConstructor().newInstance();
      module.initialize(server);
      log("Started module " + module.getModuleName());
      modules.add(module);
    }

    log("Type one client message a line as <client id> <table>; end the input to stop.");
    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = stdin.readLine()) != null) {
      String[] words = line.trim().split("\\s+");
      if (words.length != 2 || !words[0].matches("\\d{1,9}")) {
        log("Not a message, expected <client id> <table>: " + line);
        continue;
      }
      JACEventManager.messagePostProcess(new MessageProcessorEvent(new Message(Integer.valueOf(words[0]), words[1])));
      log("Message from client " + words[0] + " for table " + words[1] + " processed");
    }

    Iterator modulesI = modules.iterator();
    while (modulesI.hasNext()) {
      ((ServiceModule) modulesI.next()).terminate();
    }
    log("Server stopped");
    System.exit(0);
  }
}

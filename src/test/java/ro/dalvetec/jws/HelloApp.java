package ro.dalvetec.jws;

import java.io.FileWriter;

/**
 * The application that the tests pack and install: it notes in its working folder that it ran.
 */
public class HelloApp {
  public static void main(String[] args) throws Exception {
    // Writes the arguments joined by commas, then ";" and the greeting, for example "arg1;hi".
    try (FileWriter w = new FileWriter("ran.txt")) {
      w.write(String.join(",", args) + ";" + System.getProperty("greeting"));
    }
  }
}

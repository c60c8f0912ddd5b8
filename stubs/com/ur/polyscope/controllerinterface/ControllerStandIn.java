/*
 * Stand-in for the robot controller, which is a device and is not rebuilt here. It reads robot
 * states as lines of text, one a line:
 *   j1 j2 j3 j4 j5 j6 x y z rx ry rz [program]
 * six joint angles in radians, the tool pose in metres and as a rotation vector, and the name of
 * the running program, if one runs.
 */
package com.ur.polyscope.controllerinterface;

import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.util.event.EventNotificationService;
import com.ur.util.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ControllerStandIn implements ControllerInterface, ConfigurationState, RobotIdentificationProvider {
  private static final RobotTypeIdentifier ARM_TYPE = RobotTypeIdentifier.ARM_5KG;
  private volatile boolean available = true;
  private volatile boolean configured;

  @Override
  public boolean isControllerAvailable() {
    return available;
  }

  @Override
  public boolean configurationDataNotReceivedFromController() {
    return !configured;
  }

  @Override
  public RobotIdentification get() {
    return new RobotIdentification(ARM_TYPE, configured);
  }

  @Override
  public RobotTypeIdentifier getDefaultRobotTypeId() {
    return ARM_TYPE;
  }

  /** Reads states from the input on a thread of its own; at its end the controller is gone. */
  public void startReading(final InputStream input) {
    Thread reader = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          BufferedReader lines = new BufferedReader(new InputStreamReader(input, "UTF-8"));
          String line;
          while ((line = lines.readLine()) != null) {
            accept(line);
          }
        } catch (IOException e) {
          Log.warning("Reading robot states failed", e);
        }
        available = false;
      }
    }, "controller-stand-in");
    reader.setDaemon(true);
    reader.start();
  }

  /** Publishes the state of a good line; a bad one is refused with a warning. */
  void accept(String line) {
    String[] words = line.trim().split("\\s+");
    double[] numbers = new double[12];
    try {
      if (words.length < 12 || words.length > 13) {
        throw new NumberFormatException();
      }
      for (int i = 0; i < numbers.length; i++) {
        numbers[i] = Double.parseDouble(words[i]);
      }
    } catch (NumberFormatException e) {
      Log.warning("Refused robot state line, not 12 numbers and a program name: '" + line + "'");
      return;
    }
    RobotState state = new RobotState(
        new JointPositionVector(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5]),
        new Pose6d(numbers[6], numbers[7], numbers[8], numbers[9], numbers[10], numbers[11]),
        words.length == 13 ? words[12] : null);
    configured = true;
    publish(state);
  }

  /** Makes the state the latest one and hands it to every robot state listener. */
  public static void publish(RobotState state) {
    RobotState.setLatestRobotState(state);
    for (RobotStateListener listener : EventNotificationService.getListeners(RobotStateListener.class)) {
      listener.updateRobotState(state);
    }
  }
}

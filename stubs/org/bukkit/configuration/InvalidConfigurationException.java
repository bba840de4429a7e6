// Stand-in for the Bukkit configuration API's InvalidConfigurationException: a file that does not
// parse.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}

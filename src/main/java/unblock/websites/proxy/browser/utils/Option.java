package unblock.websites.proxy.browser.utils;

/**
 * Either NoneOption.instance or a SomeOption; check with instanceof before calling getValue.
 */
public abstract class Option {

   // Only the options in this package extend this class
   Option() {}
}

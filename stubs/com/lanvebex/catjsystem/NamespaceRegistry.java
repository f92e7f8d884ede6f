// Stand-in for the catjsystem framework's NamespaceRegistry (not available here): a type only.
package com.lanvebex.catjsystem;

public class NamespaceRegistry {
}

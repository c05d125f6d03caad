// Stand-in for Brigadier's message: a piece of text an error or suggestion tooltip carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

// Stand-in for DataFixerUpper's Type: a data-fixer type (the mods pass none).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}

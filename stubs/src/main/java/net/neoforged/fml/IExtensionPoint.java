// Stand-in for FML's marker for extension points a mod container can carry (such as a config screen factory).
package net.neoforged.fml;

public interface IExtensionPoint {
}

// Stand-in for the runtime's marker of native views placed over a web view.
package io.dcloud.common.DHInterface;

public interface INativeView {
}

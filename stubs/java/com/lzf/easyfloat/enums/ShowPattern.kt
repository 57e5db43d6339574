// Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat.enums): only the pattern the app uses,
// a system overlay shown over every app.
package com.lzf.easyfloat.enums

enum class ShowPattern {
    ALL_TIME
}

#!/usr/bin/env python3
"""Writes the pom's compile excludes from the list that ../shared/compile-set prints (stdin)."""
import re, sys
files = sorted(l.strip() for l in sys.stdin if l.strip().endswith('.java'))
lines = ''.join('            <exclude>%s</exclude>\n' % re.sub(r'^(src/main/java|stubs)/', '', f) for f in files)
pom = open('pom.xml').read()
start = '<!-- files that don\'t compile yet (../shared/compile-set): this list only shrinks -->\n'
i = pom.index(start) + len(start)
j = pom.index('          </excludes>', i)
open('pom.xml', 'w').write(pom[:i] + lines + pom[j:])
print(len(files), 'excluded')

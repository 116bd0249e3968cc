#!/usr/bin/env python3
"""Dev-time helper: prints the flat dependency list (highest version wins, dependents first)
for the pom, because Maven resolves an AAR's untyped AAR dependencies as jars.
Usage: tools/aar-closure.py [--skip g:a ...] g:a:v [g:a:v ...]
POMs are fetched into ~/.m2 with `mvn dependency:get`."""
import os, subprocess, sys, xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")


def load(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-B", "-q", "-ntp", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom",
                        "-Dtransitive=false"], check=False, stdout=subprocess.DEVNULL)
    return ET.parse(p).getroot()


def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def props(root, g, v):
    d = {"project.version": v, "project.groupId": g, "pom.version": v}
    pr = root.find(NS + "properties")
    if pr is not None:
        for c in pr:
            d[c.tag.replace(NS, "")] = (c.text or "").strip()
    return d


def subst(s, d):
    while s and "${" in s:
        i = s.index("${"); j = s.index("}", i)
        s = s[:i] + d.get(s[i + 2:j], "") + s[j + 1:]
    return s


def vkey(v):
    out = []
    for part in v.replace("-", ".").split("."):
        out.append((0, int(part), "") if part.isdigit() else (1, 0, part))
    return out


def main(args):
    skip = set()
    roots = []
    while args:
        x = args.pop(0)
        if x == "--skip":
            skip.add(args.pop(0))
        else:
            roots.append(x)
    best, deps, packaging = {}, {}, {}
    queue = [tuple(r.split(":")) for r in roots]
    seen = set()
    while queue:
        g, a, v = queue.pop(0)
        if (g, a, v) in seen or f"{g}:{a}" in skip:
            continue
        seen.add((g, a, v))
        k = f"{g}:{a}"
        if k not in best or vkey(v) > vkey(best[k]):
            best[k] = v
        root = load(g, a, v)
        d = props(root, g, v)
        packaging[(g, a, v)] = text(root, "packaging") or "jar"
        lst = []
        dl = root.find(NS + "dependencies")
        for dep in (dl if dl is not None else []):
            sc = text(dep, "scope") or "compile"
            if sc not in ("compile", "runtime") or text(dep, "optional") == "true":
                continue
            dg, da = subst(text(dep, "groupId"), d), subst(text(dep, "artifactId"), d)
            dv = subst(text(dep, "version"), d)
            if not dv:
                continue
            dv = dv.strip("[]")
            lst.append(f"{dg}:{da}")
            queue.append((dg, da, dv))
        deps[(g, a, v)] = lst
    order, mark = [], set()

    def visit(k, stack=()):
        if k in mark or k in skip or k not in best:
            return
        mark.add(k)
        order.append(k)
    # dependents first: BFS order from roots approximates it
    for r in roots:
        visit(":".join(r.split(":")[:2]))
    changed = True
    while changed:
        changed = False
        for k in list(order):
            g0, a0 = k.split(":")
            for dk in deps.get((g0, a0, best[k]), []):
                if dk not in mark and dk in best:
                    visit(dk); changed = True
    for k in order:
        g, a = k.split(":")
        v = best[k]
        pk = packaging.get((g, a, v)) or "jar"
        typ = "aar" if pk == "aar" else "jar"
        print(f"{g}:{a}:{v}:{typ}")


if __name__ == "__main__":
    main(sys.argv[1:])

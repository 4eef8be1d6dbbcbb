#!/usr/bin/env bash
# The build: links the resources (build/prepare.sh), then runs Maven with the given goals,
# e.g. ./build.sh test
set -euo pipefail
cd "$(dirname "$0")"
bash build/prepare.sh
exec mvn -B "$@"

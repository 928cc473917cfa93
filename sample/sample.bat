@echo off
echo Sample started with %1
